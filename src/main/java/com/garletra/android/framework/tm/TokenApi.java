/*
 * Adapts one IToken to a JSON request and response interface. process parses an AuthenticatorApi
 * envelope, picks the token method from its Op name, converts In into that method's request type
 * and puts the result into Out. The same envelope is then serialized back with In cleared and
 * Result set to Success. Failures leave only as TmException: token errors pass through, malformed
 * JSON becomes NOT_SUPPORTED and a null pointer during handling becomes SERVICE_UNAVAILABLE.
 */
package com.garletra.android.framework.tm;

import com.garletra.android.framework.api.AuthenticateIn;
import com.garletra.android.framework.api.AuthenticatorApi;
import com.garletra.android.framework.api.AuthenticatorApi$ResultType;
import com.garletra.android.framework.api.AuthenticatorApi$OpType;
import com.garletra.android.framework.api.DeregisterIn;
import com.garletra.android.framework.api.GetRegistrationsIn;
import com.garletra.android.framework.api.GetStateIn;
import com.garletra.android.framework.api.RegisterIn;
import com.garletra.android.framework.api.SetStateIn;
import com.garletra.android.framework.types.JsonObjectAdapter;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class TokenApi implements ITokenApi {

    private static final String TAG = TokenApi.class.getSimpleName();

    private IToken token;

    public TokenApi(IToken token) {
        this.token = token;
    }

    /**
     * A TmException from the token passes through unchanged so its error code survives.
     */
    public String process(String request) throws TmException {
        try
        {
          Logger.d(TAG,"In: " + request);
          Logger.d(TAG,"Type: " + token.getClass());
          GsonBuilder gb = JsonObjectAdapter.GsonBuilder();
          Gson gson = gb.create();
          AuthenticatorApi api = gson.fromJson(request, AuthenticatorApi.class);

          // Op is a plain string here and must match an AuthenticatorApi$OpType constant exactly,
          // for example "GetState", since valueOf is case-sensitive. A missing Op makes valueOf
          // throw NullPointerException, which is reported below as SERVICE_UNAVAILABLE.
          switch (AuthenticatorApi$OpType.valueOf(api.Op)) {
              case GetInfo:
                  // GetInfo, GetUI and Cancel ignore In.
                  api.Out = (JsonObject) gson.toJsonTree(token.getInfo());
                  break;
              case GetState:
              {
                  GetStateIn in = gson.fromJson(api.In, GetStateIn.class);
                  api.Out = (JsonObject) gson.toJsonTree(token.getState(in));
                  break;
              }

              case SetState:
              {
                  SetStateIn in = gson.fromJson(api.In, SetStateIn.class);
                  // SetState and Deregister return nothing, so Out stays as it was parsed from the
                  // request.
                  token.setState(in);
                  break;
              }
              case GetRegistrations:
              {
                  GetRegistrationsIn in = gson.fromJson(api.In, GetRegistrationsIn.class);
                  api.Out = (JsonObject) gson.toJsonTree(token.getRegistrations(in));
                  break;
              }
              case Authenticate:
              {
                  AuthenticateIn in = gson.fromJson(api.In, AuthenticateIn.class);
                  api.Out = (JsonObject) gson.toJsonTree(token.authenticate(in));
                  break;
              }
              case Register:
              {
                  RegisterIn in = gson.fromJson(api.In, RegisterIn.class);
                  api.Out = (JsonObject) gson.toJsonTree(token.register(in));
                  break;
              }
              case Deregister:
              {
                  DeregisterIn in = gson.fromJson(api.In, DeregisterIn.class);
                  token.deregister(in);
                  break;
              }
              case GetUI:
                  api.Out = (JsonObject) gson.toJsonTree(token.getUI());
                  break;
              case Cancel:
                  token.cancel();
                  break;
          }

          // Clearing In keeps the request payload out of the response.
          api.In = null;
          api.Result = AuthenticatorApi$ResultType.Success;
          String response = gson.toJson(api);
          Logger.d(TAG,"Out: " + response);
          return response;
        }
        catch (TmException exc)
        {
            throw exc;
        }
        catch (JsonParseException exc)
        {
            Logger.e(TAG, exc);
            // Gson's syntax and type-mismatch errors are subclasses of JsonParseException, so an
            // unreadable envelope or In object lands here.
            throw new TmException(TmError$Error.NOT_SUPPORTED, "Invalid JSON Request");
        }
        catch (NullPointerException exc)
        {
            Logger.e(TAG, exc);
            throw new TmException(TmError$Error.SERVICE_UNAVAILABLE, "Service disconnected");
        }
    }

    public String tuid() {
        return token.tuid();
    }
}
