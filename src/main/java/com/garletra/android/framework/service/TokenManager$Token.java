/*
 * Wraps one token's ITokenApi and its hosting agent. Each operation builds a JSON AuthenticatorApi
 * or DsmApi envelope, sends it through process(), and decodes the reply's Out field into the
 * matching output type. DSM info, token info and the Enabled state are cached per instance, so
 * only the first request reaches the token, and SetState keeps the Enabled cache in step. Register
 * and authenticate first ask FidoCancelProcessor whether the caller has already cancelled. A
 * registration that returns a RegistrationID is recorded in TokenManager so that NotifyResult can
 * later find this token.
 */
package com.garletra.android.framework.service;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import com.garletra.android.framework.api.AuthenticateIn;
import com.garletra.android.framework.api.AuthenticateOut;
import com.garletra.android.framework.api.AuthenticatorApi;
import com.garletra.android.framework.api.AuthenticatorApi$StateEnum;
import com.garletra.android.framework.api.AuthenticatorApi$OpType;
import com.garletra.android.framework.api.DeregisterIn;
import com.garletra.android.framework.api.DsmApi;
import com.garletra.android.framework.api.DsmApi$OpType;
import com.garletra.android.framework.api.DsmGetInfoOut;
import com.garletra.android.framework.api.DsmGetLogsOut;
import com.garletra.android.framework.api.GetInfoOut;
import com.garletra.android.framework.api.GetRegistrationsIn;
import com.garletra.android.framework.api.GetRegistrationsOut;
import com.garletra.android.framework.api.GetStateIn;
import com.garletra.android.framework.api.GetStateOut;
import com.garletra.android.framework.api.GetUIOut;
import com.garletra.android.framework.api.RegisterIn;
import com.garletra.android.framework.api.RegisterOut;
import com.garletra.android.framework.api.SetStateIn;
import com.garletra.android.framework.tm.ITmAgent;
import com.garletra.android.framework.tm.ITokenApi;
import com.garletra.android.framework.types.JsonObjectAdapter;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * This class is a wrapper around the Token interface that captures
 * result's from its method calls against a remote Token for the purpose of
 * returning serialize-able responses.
 * 
 */
public class TokenManager$Token {
	/**
	 * The id assigned by TokenManager.tokens(): the raw tuid when no appId was given, otherwise
	 * the SHA-256 based globalId of appId and tuid.
	 */
	private String tokenId;
	private ITokenApi tokenApi;
	/**
	 * Set by the first getDsmOut that decodes successfully and reused after that.
	 */
	private DsmGetInfoOut cachedDsmInfo;
	private GetInfoOut cachedInfo;
	/**
	 * Package-visible so the connection listener can find and drop this token when its agent
	 * disconnects.
	 */
	ITmAgent agent;
	/**
	 * The last known value of the Enabled state; it stays null until it is read or set.
	 */
	private String cachedState;

	/**
	 * appId is accepted but not stored; it only matters for how the caller derived tuid.
	 */
	public TokenManager$Token(String appId, ITokenApi api, String tuid, ITmAgent agent) {
		tokenId = tuid;
		tokenApi = api;
		cachedInfo = null;
		this.agent = agent;
		cachedState = null;
	}
	/**
	 * This method returns the tUID of the Token.
	 * 
	 * @return the tUID of the Token
	 */
	public String id() {
		return tokenId;
	}

	/**
	 * This method returns information related to the DSM that hosts this Token.
	 * 
	 * @return the DSM's GetInfoOut information about itself
	 */
	public DsmGetInfoOut getDsmOut() throws TmException {
        // This Gson reads and writes only the fields marked with @Expose.
        Gson gson = JsonObjectAdapter.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		DsmGetInfoOut getInfo;

		// Wrap the request
		DsmApi request = new DsmApi();
		request.Op = DsmApi$OpType.GetInfo;

		try {
            if (cachedDsmInfo == null){
		        // The request goes to the agent's TM, not to this token's api. The DsmApi envelope
		        // is parsed first, then its Out is parsed as DsmGetInfoOut.
		        getInfo = gson.fromJson(gson.fromJson(agent.tm().process(gson.toJson(request)), DsmApi.class).Out, DsmGetInfoOut.class);
		        cachedDsmInfo = getInfo;
            } else {
                getInfo = cachedDsmInfo;
            }
		} catch (JsonParseException e) {
			// Only JSON parse errors become a FAILURE TmException; a TmException from process()
			// propagates unchanged.
			throw new TmException(TmError$Error.FAILURE, "JSON parse failure");
		}

		return getInfo;
	}

	/**
	 * This method returns the logs of the DSM that hosts this Token.
	 * 
	 * @return the DSM's logs
	 */
	public DsmGetLogsOut getDsmLogs() throws TmException {
        Gson gson = JsonObjectAdapter.GsonBuilder().create();
		DsmGetLogsOut getLogs;

		// Wrap the request
		DsmApi request = new DsmApi();
		request.Op = DsmApi$OpType.GetLogs;		

        // Unlike getDsmOut, this result is not cached, and a JsonParseException is not converted
        // into a TmException.
        getLogs = gson.fromJson(gson.fromJson(agent.tm().process(gson.toJson(request)), DsmApi.class).Out, DsmGetLogsOut.class);

		return getLogs;
	}

	/**
	 * This method returns information about this Token.
	 * 
	 * @return the Token's GetInfoOut information
	 * @throws TmException 
	 */
	public GetInfoOut info() throws TmException {
        Gson gson = JsonObjectAdapter.GsonBuilder().create();
		GetInfoOut getInfo;

		// Wrap the request
		AuthenticatorApi request = new AuthenticatorApi();
		request.Op = AuthenticatorApi$OpType.GetInfo.name();

        // A reply whose Out is absent decodes to null, which leaves the cache empty, so the next
        // call asks the token again.
        if (cachedInfo == null){
		    getInfo = gson.fromJson(gson.fromJson(tokenApi.process(gson.toJson(request)), AuthenticatorApi.class).Out, GetInfoOut.class);		
		    cachedInfo = getInfo;
        } else {
            getInfo = cachedInfo;
        }

		return getInfo;
	}

	public GetUIOut getUI() throws TmException {
		GetUIOut result;

		try {
            Gson gson = JsonObjectAdapter.GsonBuilder().create();

			// Wrap the request
			AuthenticatorApi request = new AuthenticatorApi();
			request.Op = AuthenticatorApi$OpType.GetUI.name();			

			result = gson.fromJson(gson.fromJson(tokenApi.process(gson.toJson(request)), AuthenticatorApi.class).Out, GetUIOut.class);						
		} catch (JsonParseException e) {
			// A malformed reply is reported as NOT_SUPPORTED rather than FAILURE.
			throw new TmException(TmError$Error.NOT_SUPPORTED,
					"Incorrect JSON format. Update ASMs");
		}

		return result;
	}	
	
	public RegisterOut register(RegisterIn ins) throws TmException {
        Gson gson = JsonObjectAdapter.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

		// Wrap the request
		AuthenticatorApi request = new AuthenticatorApi();
		request.Op = AuthenticatorApi$OpType.Register.name();
		// The input becomes a JsonObject tree inside the envelope; the cast assumes RegisterIn
		// serializes to a JSON object.
		request.In = (JsonObject)gson.toJsonTree(ins);        
		
		// When FidoCancelProcessor reports false for this token id, the request is never sent and
		// CANCELED is thrown instead.
		if(FidoCancelProcessor.sendProcessToASM(id()) == false)
		{
			Logger.i(TokenManager.TAG, "Reg process already has been canceled by RP application - interrupt with CANCELED exception");
			throw new TmException(TmError$Error.CANCELED,
					"Process has been canceled by RP application");
		}
		Logger.i(TokenManager.TAG, "Reg process is not cancelled yet - forward it to ASM");
		
		RegisterOut regOut = gson.fromJson(gson.fromJson(tokenApi.process(gson.toJson(request)), AuthenticatorApi.class).Out, RegisterOut.class);

		// This maps the RegistrationID to the token id; NotifyResult later uses that mapping to
		// send RegCommitted back to this same token.
		if (null != regOut && null != regOut.RegistrationID) {
			TokenManager.instance().registrationTokens.put(regOut.RegistrationID, id());
		}
		
		return regOut;
	}
	
	public void deregister(DeregisterIn ins) throws TmException {
        Gson gson = JsonObjectAdapter.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		
		// Wrap the request
		AuthenticatorApi request = new AuthenticatorApi();
		request.Op = AuthenticatorApi$OpType.Deregister.name();
		request.In = (JsonObject)gson.toJsonTree(ins);
		
		// The reply is discarded; only a TmException thrown by process() signals failure.
		tokenApi.process(gson.toJson(request));
	}

	/**
	 * This method uses the Token to authenticate against the specified 
	 * RP appId with the specified challenge.
	 * 
	 * @return output of the authentication operation.
	 */
	public AuthenticateOut authenticate(AuthenticateIn ins) throws TmException {
        Gson gson = JsonObjectAdapter.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		
		// Wrap the request
		AuthenticatorApi request = new AuthenticatorApi();
		request.Op = AuthenticatorApi$OpType.Authenticate.name();
		request.In = (JsonObject)gson.toJsonTree(ins);
		
		// This is the same cancellation gate as in register, checked before the token is
		// contacted.
		if(FidoCancelProcessor.sendProcessToASM(id()) == false)
		{
			Logger.i(TokenManager.TAG, "Auth process already has been canceled by RP application - interrupt with CANCELED exception");
			throw new TmException(TmError$Error.CANCELED,
					"Process has been canceled by RP application");
		}
		Logger.i(TokenManager.TAG, "Auth process is not cancelled yet - forward it to ASM");
						
		return gson.fromJson(gson.fromJson(tokenApi.process(gson.toJson(request)), AuthenticatorApi.class).Out, AuthenticateOut.class);
	}
	
	public GetStateOut GetState(GetStateIn ins) throws TmException {
		GetStateOut value = null;
		try {
        Gson gson = JsonObjectAdapter.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();        
        
       	// for caching
    	if (ins.Key.equals(AuthenticatorApi$StateEnum.Enabled) && (null != cachedState)) {
    		value = new GetStateOut();
    		value.Value = cachedState;
    		return value;
    	}
    	
    	// Wrap the request  
		AuthenticatorApi request = new AuthenticatorApi();
		request.Op = AuthenticatorApi$OpType.GetState.name();
		request.In = (JsonObject)gson.toJsonTree(ins);
		
		Logger.d(TokenManager.TAG, "get state");
		// Without a tokenApi, value stays null and the check below reports NOT_SUPPORTED.
		if(null != tokenApi)
			value = gson.fromJson(gson.fromJson(tokenApi.process(gson.toJson(request)), AuthenticatorApi.class).Out, GetStateOut.class);
		if (value == null || value.Value == null) {
			throw new TmException(TmError$Error.NOT_SUPPORTED, "Invalid JSON Request");
		}	
    	
		// A successful Enabled read fills the cache, so isEnabled and later GetState calls skip
		// the round trip.
		if (ins.Key.equals(AuthenticatorApi$StateEnum.Enabled))
			cachedState = value.Value;
		
		
		} catch (JsonParseException  e) {	
			Logger.e(TokenManager.TAG, e);
			throw new TmException(TmError$Error.NOT_SUPPORTED, "Invalid JSON Request");
		} catch (NullPointerException e) {
			// service disconnected
			Logger.e(TokenManager.TAG, e);
			throw new TmException(TmError$Error.FAILURE, "service disconnected");
		}
		
		return value;
	}
	
	public GetRegistrationsOut GetRegistrations(GetRegistrationsIn ins) throws TmException {
        Gson gson = JsonObjectAdapter.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		
		// Wrap the request
		AuthenticatorApi request = new AuthenticatorApi();
		request.Op = AuthenticatorApi$OpType.GetRegistrations.name();
		request.In = (JsonObject)gson.toJsonTree(ins);

		return gson.fromJson(gson.fromJson(tokenApi.process(gson.toJson(request)), AuthenticatorApi.class).Out, GetRegistrationsOut.class);		
	}
	
	public boolean isEnabled() {
		// The state is fetched once. Any TmException caches "no", so a token that cannot report
		// the state stays disabled for the life of this object.
		if (null == cachedState) {
			try {
				GetStateIn ins = new GetStateIn();
				ins.Key = AuthenticatorApi$StateEnum.Enabled;
				cachedState = GetState(ins).Value;
			} catch (TmException e) {
				// enable state is not supported. Treat it as disabled
                cachedState = "no";
			}
		}
		
		// The match ignores case, so "YES" and "Yes" both count as enabled; every other value
		// counts as disabled.
		return cachedState.equalsIgnoreCase("yes");
	}
	
	public void SetState(SetStateIn ins) throws TmException {
        // Unlike register and GetState, this Gson does not filter fields by @Expose.
        Gson gson = JsonObjectAdapter.GsonBuilder().create();

    	// Wrap the request  
		AuthenticatorApi request = new AuthenticatorApi();
		request.Op = AuthenticatorApi$OpType.SetState.name();
		request.In = (JsonObject)gson.toJsonTree(ins);           			
		// If process() throws, the cache update below is skipped and the old Enabled value stays.
		tokenApi.process(gson.toJson(request));		

		// for caching, once the token has taken the state
    	if (ins.State.Key.equals(AuthenticatorApi$StateEnum.Enabled))
    		cachedState = ins.State.Value;    	
	}
	
	/**
	 * Sends a caller-built request string to the token as it is, with no envelope, and discards
	 * the reply.
	 */
	public void Execute(String request) throws TmException {	    
		tokenApi.process(request);				
	}
	
    /**
     * This method returns the icon of the service that is hosting
     * the Token.
     * 
     * @return the Drawable representation of the service's icon
     */
    public Drawable icon() {
		// Null when the token was created without an agent.
		return ((agent != null)? agent.icon(): null);
    }
    
    public ComponentName serviceName() {
		return ((agent != null)? agent.name(): null);
    }

	public void cancelProcess() 
	{
		// wrap request
		Logger.i(TokenManager.TAG, "CancelPocess called for Token " + id());
		Gson gson = JsonObjectAdapter.GsonBuilder().create();
		AuthenticatorApi request = new AuthenticatorApi();
		request.Op = AuthenticatorApi$OpType.Cancel.name();

		try
		{
			// A TmException is logged and not rethrown, so cancelling does not fail for the
			// caller.
			tokenApi.process(gson.toJson(request));						
		}
		catch (TmException tmExc)
		{
			Logger.e(TokenManager.TAG, tmExc);
		}		
	}	
}
