package com.garletra.android.framework.agent.api;

import com.google.gson.JsonObject;

/**
 * JSON envelope of one FidoService.processXmlCommand call. A request names the operation and
 * carries its input; the reply carries the output and the result.
 */
public class AgentAPI {

    public enum OpType {
        OSTP,
        MFAC,
        NotifyResult,
        Cancel
    }

    /**
     * Protocol version; a request must carry the same value.
     */
    public String V = "0.1";

    public String Op;

    /**
     * Caller's origin (URL or application).
     */
    public String Origin;

    /**
     * A JSON string {"serverURL": ...}; FidoService replaces it with the URL itself.
     */
    public String ServerInfo;

    public JsonObject In;

    public JsonObject Out;

    public ResultType Result;
}
