/*
 * Gson message envelope with version V, which defaults to "0.1", an operation, a result and an
 * untyped JSON Out payload.
 */
package com.garletra.android.framework.api;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

public class DsmApi {
    @Expose
    public String V = "0.1";

    @Expose
    public DsmApi$OpType Op;

    @Expose
    public DsmApi$ResultType Result;

    @Expose
    public JsonObject Out;
}
