/*
 * Parameters of RegisterIn$PrefSuiteType.Params when Mode is OSTP-ASYM-1PASS: the server challenge
 * with its expiration time and the allowed auth suites. Both fields start non-null.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of the OSTP-ASYM-1PASS registration mode.
 */
public class ParamsAsym1pass {

    public static class ChallengeType {
        @Expose
        public String Challenge;

        @Expose
        public long ExpirationTime;
    }

    @Expose
    public ChallengeType Challenge = new ChallengeType();

    @Expose
    public List<AuthenticatorApi$AuthSuiteEnum> AuthSuites = new ArrayList<AuthenticatorApi$AuthSuiteEnum>();
}
