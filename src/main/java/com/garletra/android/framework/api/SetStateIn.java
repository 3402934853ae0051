/*
 * Input of SetState: one Key and Value pair; for RegCommitted, Value is the RegistrationID to
 * commit.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

public class SetStateIn {

    public static class StateType {
        @Expose
        public AuthenticatorApi$StateEnum Key;

        @Expose
        public String Value;
    }

    @Expose
    public StateType State = new StateType();
}
