/*
 * Serves the token manager's own API to local callers. Every entry point first checks through
 * Version.authorizeTmServiceClient that the context may use the service, and only then touches the
 * token module. token and tokens wrap each IToken in a TokenApi, which answers per-token JSON
 * requests. process decodes a DsmApi JSON request and answers GetInfo or GetLogs from the module.
 * It then re-encodes the same object with Out and Result filled in.
 */
package com.garletra.android.framework.tm;

import android.content.Context;

import com.garletra.android.framework.Version;
import com.garletra.android.framework.api.DsmApi;
import com.garletra.android.framework.api.DsmApi$ResultType;
import com.garletra.android.framework.types.JsonObjectAdapter;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TMApi implements ITMApi {

    private ITokenModule tokenModule;
    private Context context;

    /** 
     *  Filters calls to the underlying token module with a service client authorization check.
     */

    public TMApi(ITokenModule tokenModule, Context context) {
        this.context = context;
        this.tokenModule = tokenModule;
    }

    public ITokenApi token(String tuid) throws TmException {
        authorizeServiceClient();
        // A TmException from the module, such as for an unknown tuid, propagates unchanged.
        return new TokenApi(tokenModule.token(tuid));
    }

    public List<ITokenApi> tokens() throws TmException {
        authorizeServiceClient();
        List<IToken> tokenList = tokenModule.tokens();
        List<ITokenApi> result = new ArrayList<ITokenApi>();
        for (IToken token : tokenList) {
            result.add(new TokenApi(token));
        }
        return result;
    }

    public String process(String request) throws TmException {
        Logger.d("LOCAL_ASM_JSON_MSG", request);
        authorizeServiceClient();

        // Uses the same builder as TokenApi, so both classes read and write their JSON envelopes
        // the same way.
        GsonBuilder gb = JsonObjectAdapter.GsonBuilder();
        Gson gson = gb.create();
        DsmApi dsm_api = gson.fromJson(request, DsmApi.class);

        // An operation name that is no OpType arrives as null.
        if (dsm_api.Op == null) {
            throw new TmException(TmError$Error.NOT_SUPPORTED, "TMApi.process(Unsupported operation type)");
        }
        switch (dsm_api.Op) {
            case GetInfo:
                // Other fields parsed from the request are written back unchanged alongside the
                // new Out and Result.
                dsm_api.Out = (JsonObject) gson.toJsonTree(tokenModule.getInfo());
                dsm_api.Result = DsmApi$ResultType.Success;
                break;
            case GetLogs:
                dsm_api.Out = (JsonObject) gson.toJsonTree(tokenModule.getLogs());
                dsm_api.Result = DsmApi$ResultType.Success;
                break;
            default:
                // Operations of the enum other than GetInfo and GetLogs are rejected with
                // NOT_SUPPORTED, naming the operation.
                throw new TmException(TmError$Error.NOT_SUPPORTED, "TMApi.process(Unsupported operation type) " + dsm_api.Op);
        }

        String out = gson.toJson(dsm_api);
        Logger.d("LOCAL_ASM_JSON_MSG", out);
        return out;
    }

    protected void authorizeServiceClient() throws TmException {
        // A failed check raises SERVICE_UNAVAILABLE, which TMServiceImpl turns into a nonzero
        // status code.
        if (!Version.authorizeTmServiceClient(context)) {
            throw new TmException(TmError$Error.SERVICE_UNAVAILABLE, "Invalid bundle ID requested use of ASM");
        }
    }
}
