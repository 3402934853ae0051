package com.garletra.android.framework.api;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

/**
 * JSON envelope of one authenticator call: the operation name, its input and, in the reply, its
 * output and result.
 */
public class AuthenticatorApi {
    @Expose
    public String Op;

    @Expose
    public JsonObject In;

    @Expose
    public JsonObject Out;

    @Expose
    public AuthenticatorApi$ResultType Result;
}
