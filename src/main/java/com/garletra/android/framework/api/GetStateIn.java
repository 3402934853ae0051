/*
 * Input of GetState: the state Key asked about, for this origin and user.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

public class GetStateIn {
    @Expose
    public AuthenticatorApi$StateEnum Key;

    @Expose
    public String Origin;

    @Expose
    public String UserID;

    @Expose
    public boolean strictMode;
}
