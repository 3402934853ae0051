package com.garletra.android.framework.api;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

/**
 * A registration mode with its parameters (ParamsAsym1pass for OSTP-ASYM-1PASS).
 */
public class RegisterIn$PrefSuiteType {
    @Expose
    public AuthenticatorApi$RegModeEnum Mode;

    @Expose
    public JsonObject Params;
}
