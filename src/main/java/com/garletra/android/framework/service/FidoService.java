/*
 * Runs a bound Android service whose binder takes a JSON request string, dispatches it by
 * operation and returns an integer status, usually appending a JSON reply to the same list.
 * processXmlCommand reads the request from the first list element. It routes the OSTP, MFAC and
 * NotifyResult operations to helpers that fill the reply's Out field and return an OstpError, then
 * maps that error to a ResultType. The static fidoCore is shared by every binder and must be set,
 * as onCreate does, before any command runs. A handler meanwhile polls the token manager with
 * growing delays until at least one token exists.
 */
package com.garletra.android.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.garletra.android.framework.agent.api.AgentAPI;
import com.garletra.android.framework.agent.api.MfacOut;
import com.garletra.android.framework.agent.api.NotifyResultIn;
import com.garletra.android.framework.agent.api.OstpIn;
import com.garletra.android.framework.agent.api.OstpOut;
import com.garletra.android.framework.agent.api.ResultType;
import com.garletra.android.framework.api.GetRegistrationsIn;
import com.garletra.android.framework.api.GetRegistrationsOut;
import com.garletra.android.framework.api.GetRegistrationsOut$RegistrationType;
import com.garletra.android.framework.job.Job;
import com.garletra.android.framework.job.JobTemplate;
import com.garletra.android.framework.types.JsonObjectAdapter;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.Logger;
import com.garletra.android.utils.URLHelper;
import com.garletra.ostp.Ostp;
import com.garletra.ostp.OstpValidate;
import com.garletra.ostp.types.OstpError;
import com.garletra.ostp.types.OstpError.Error;
import com.garletra.ostp.types.OstpException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.dorrotro.mfac.service.resources.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FidoService extends Service {
    static final String TAG = FidoService.class.getSimpleName();
    
    public static class FidoServiceImpl extends IFidoService$Stub {
        @Override
        public int processXmlCommand(List<String> parameters) {
            // Fails before any parsing; fidoCore is static and is only set through setFidoCore,
            // which onCreate calls.
            if (fidoCore == null) {
                throw new IllegalStateException("Fido Core has not been initialized.");
            }
            // Every path that reaches the mapping below overwrites this starting value, either
            // from a helper's result or from a caught OstpException.
            OstpError.Error error = Error.SERVICE_UNAVAILABLE;
            AgentAPI inParam = null;
            // The fresh AgentAPI serves both as the reply and as the source of the supported
            // version V that the request is compared against.
            AgentAPI outParam = new AgentAPI();
            Gson gson = JsonObjectAdapter.GsonBuilder().create();
            try {
                // When disabled, the reply's Out carries the localized message as errorDetails
                // before the throw, so the caller gets FAILURE together with that text.
                if (!Fido.Instance().isEnabled()) {
                    String disabledMessage = Fido.Instance().getResources().getString(R.string.fido_Disabled_Messige);
                    OstpOut ostpOut = new OstpOut();
                    ostpOut.responseParams = "{\"errorDetails\" : \""+disabledMessage+"\"}"; 
                    outParam.Out = (JsonObject) gson.toJsonTree(ostpOut);
                    throw new OstpException(OstpError.Error.FAILURE, disabledMessage);	
                }
                try {
                    // Only the first list element is read as the request; the reply is appended
                    // after it.
                    inParam = gson.fromJson(parameters.get(0), AgentAPI.class);
                } catch (JsonSyntaxException e) {
                    Logger.e(TAG, e);
                    throw new OstpException(OstpError.Error.BAD_REQUEST, "Failed to parse JSON");
                }
                if (inParam == null) {
                    throw new OstpException(OstpError.Error.BAD_REQUEST, "Failed to retrive api param from JSON String.");
                }
                
                // Cancel returns SUCCESS's code at once, so no reply is appended to parameters and
                // no version check is made.
                if(inParam.Op.equals(AgentAPI.OpType.Cancel.name()))
                {
                	Logger.d(TAG, "Cancel Process was called");
                	FidoCancelProcessor.cancelProcess();
                	return OstpError.Error.SUCCESS.code();
                }
                
                Logger.d(TAG, "processXmlCommand called regular process");
                
                if (!inParam.V.equals(outParam.V)) {
                    throw new OstpException(OstpError.Error.BAD_REQUEST, "Unsupported Version");
                } else {
                    // ServerInfo arrives as a JSON object and is replaced by its serverURL string;
                    // malformed JSON or a missing key clears it to null, so processOstp then falls
                    // back to Origin.
                    if (inParam.ServerInfo != null && inParam.ServerInfo.length() != 0) {
                        try
                        {
                        	Logger.i(TAG,"Trying to parse: "+inParam.ServerInfo);
                            JSONObject serverInfoJson = new JSONObject(inParam.ServerInfo);
                            inParam.ServerInfo = serverInfoJson.getString("serverURL");
                        }
                        catch(Exception e)
                        {
                            Logger.e(TAG,e);
                            inParam.ServerInfo  =null;
                        }
                    }
                    // The operation is echoed into the reply even for unknown operations, which
                    // end as BAD_REQUEST.
                    outParam.Op = inParam.Op;
                    if (inParam.Op.equals(AgentAPI.OpType.OSTP.name())) {
                        error = processOstp(inParam, outParam);
                    } else if (inParam.Op.equals(AgentAPI.OpType.MFAC.name())) {
                        error = fillVersionRanges(outParam);
                    } else if (inParam.Op.equals(AgentAPI.OpType.NotifyResult.name())) {
                        error = notifyResult(inParam);
                    } else {
                        error = Error.BAD_REQUEST;
                    }
                }
            } catch (OstpException e) {
                Logger.e(TAG, e);
                error = e.error();
            }
            // Errors with no ResultType of the same name, such as BAD_REQUEST, SERVICE_UNAVAILABLE
            // or NOT_SUPPORTED, appear as FAILURE in the serialized reply.
            ResultType resultType = ResultType.FAILURE;
            switch (error) {
                case SUCCESS:
                    resultType = ResultType.SUCCESS;
                    break;
                case CANCELED:
                    resultType = ResultType.CANCELED;
                    break;
                case NO_MATCH:
                    resultType = ResultType.NO_MATCH;
                    break;
                case INCORRECT_ORIGIN:
                    resultType = ResultType.INCORRECT_ORIGIN;
                    break;
                case APP_NOT_FOUND:
                    resultType = ResultType.APP_NOT_FOUND;
                    break;
                case UPDATE:
                    resultType = ResultType.UPDATE;
                    break;
                case TSI_ERROR:
                    resultType = ResultType.TSI_ERROR;
                    break;
                default:
                    resultType = ResultType.FAILURE;
            }
            outParam.Result = resultType;
            String json = gson.toJson(outParam);
            // The reply is added to the caller's list; the stub writes that list back, which is
            // how the JSON reaches the client.
            parameters.add(json);
            Logger.i(TAG, "AgentAPI out:"+json);
            // BAD_REQUEST and SERVICE_UNAVAILABLE get codes one and two past the last ResultType
            // ordinal, so the client can tell them apart from a plain FAILURE even though the JSON
            // says FAILURE for both.
            if (error == Error.BAD_REQUEST) {
                return resultTypes.length;
            } else if (error == Error.SERVICE_UNAVAILABLE) {
                return resultTypes.length+1;
            } else {
                return outParam.Result.ordinal();
    		}
        } // processXmlCommand()

        /**
         * Gathers the users of every registration for origin across all enabled tokens; a token
         * that throws TmException is logged and skipped, so one failing token does not hide the
         * others. registeredUsers is set only when at least one user was found.
         */
        private static void addRegisteredUsers(OstpOut ostpOut, String origin) {
            ArrayList<String> users = new ArrayList<String>();
            List<TokenManager$Token> tokens = TokenManager.instance().tokens(null);
            GetRegistrationsIn parameters = new GetRegistrationsIn();
            parameters.Origin = origin;
            for (TokenManager$Token token : tokens) {
            	try {
            		if(token.isEnabled()) {
	            		GetRegistrationsOut out = token.GetRegistrations(parameters);
	
	                    for (GetRegistrationsOut$RegistrationType rt : out.Registrations) {
	                        users.addAll(rt.Users);
	                    }
            		}
            	} catch(TmException e) {
            		Logger.e(TAG, e);
            	}
            }
            if (users.size() > 0) {
                ostpOut.registeredUsers = users;
            }
        }

        /**
         * Returns SUCCESS only when In parses to a NotifyResultIn with a regId and the token
         * manager call does not throw; a missing In, a missing regId or a TmException all give
         * FAILURE.
         */
        private static OstpError.Error notifyResult(AgentAPI inParam) {
            OstpError.Error error = Error.FAILURE;
            if (inParam == null || inParam.In == null) {
                return error;
            }
            Gson gson = JsonObjectAdapter.GsonBuilder().create();
            NotifyResultIn in = gson.fromJson(inParam.In, NotifyResultIn.class);
            if (in != null && in.regId != null) {
            	try {
                    TokenManager.instance().NotifyResult(in.regId);
                    error = Error.SUCCESS;
                } catch (TmException e) {
                    error = Error.FAILURE;
                }
            }
            return error;
        }
        /**
         * Fills Out with the OSTP high and low version bounds. If reading the ranges throws, that
         * error is returned but Out is still set, with the bound fields as MfacOut initialises
         * them; a failure to build the JSON tree makes the result NOT_SUPPORTED.
         */
        private static OstpError.Error fillVersionRanges(AgentAPI outParam) {
            Gson gson = JsonObjectAdapter.GsonBuilder().create();
            OstpError.Error error = Error.SUCCESS;
            MfacOut mfacOut = new MfacOut();
            try {
                HashMap<String,String> vr = Ostp.getVersionRanges();
                mfacOut.VersionHighRange = vr.get(Ostp.VERSION_RANGE_HIGH);
                mfacOut.VersionLowRange = vr.get(Ostp.VERSION_RANGE_LOW);
            } catch (OstpException e) {
                error = e.error();
            }
            
            try {
                outParam.Out = (JsonObject) gson.toJsonTree(mfacOut);
            } catch (Exception e) {
                Logger.e(TAG, e);
                error = Error.NOT_SUPPORTED;
            }
            return error;
        }
        
        /**
         * Works in one of two modes chosen by ostpIn.request. An empty request only checks the
         * caller's origin and keeps FAILURE as its result unless the check throws. A non-empty one
         * is validated and run as a job through fidoCore, whose integer result becomes the
         * returned error. An In that cannot be parsed, or parses to null, gives BAD_REQUEST with
         * Out left unset.
         */
        private static OstpError.Error processOstp(AgentAPI inParam, AgentAPI outParam) {
        	Gson gson = JsonObjectAdapter.GsonBuilder().create();
        	OstpIn ostpIn;
        	try {
        		ostpIn = gson.fromJson(inParam.In, OstpIn.class);
        	} catch (JsonSyntaxException e) {
        		Logger.e(TAG, e);
        		return Error.BAD_REQUEST;
        	}
        	if (ostpIn == null) {
        		return Error.BAD_REQUEST;
        	}
        	OstpOut ostpOut = new OstpOut();
            OstpError.Error error = Error.SERVICE_UNAVAILABLE;
            String serverUrl = null;
            try {
            	if (ostpIn.request == null || ostpIn.request.length() == 0) {
            		error = Error.FAILURE;
                    // The URL for the origin check prefers the serverURL taken from ServerInfo and
                    // otherwise uses the normalized Origin; a normalization failure leaves it
                    // null.
                    if (inParam.ServerInfo != null && inParam.ServerInfo.length() != 0)
                	    serverUrl = inParam.ServerInfo;
                	else {
                		try {
                			serverUrl = URLHelper.normalizeURL(inParam.Origin);
                			Logger.i(TAG, "::processOstp():: serverUrl = " + serverUrl);
                		} catch(Exception e) {/*ignore..No logging*/}
                	}
            		// The binder caller's uid is checked against serverUrl and Origin; if this
            		// check throws an OstpException, its error replaces FAILURE as the result.
            		AppListProcessor.ValidateOrigin(Binder.getCallingUid(), serverUrl, inParam.Origin, null);
            	} else {
            		// A request for which OstpValidate.message throws OstpException never reaches
            		// fidoCore; the catch below takes its error.
            		OstpValidate.message(ostpIn.request);
            		Job jt = new JobTemplate(inParam.Origin, null, ostpIn.request, ostpIn, null);
            		error = OstpError.get(fidoCore.processMessage(jt));
            		// A policy-only check, or any result other than SUCCESS, leaves response
            		// unset, while the details, registration ID, server URL and synced tokens are
            		// still copied from the job.
            		if (!ostpIn.checkPolicyOnly && error == Error.SUCCESS)
            			ostpOut.response = jt.getStrResponse();
            		ostpOut.responseParams = jt.getExDetails();
            		ostpOut.registrationID = jt.getRegistrationID();
            		serverUrl = jt.getServerUrl();
            		ostpOut.syncedRegTokens = jt.getSyncedRegTokens();
            	}
            } catch (OstpException e) {
            	Logger.e(TAG, "OSTP request is incorrect.");
            	error = e.error();
            }
            // No registered users are attached for malformed requests, an unavailable service, or
            // failed origin and app lookups; other outcomes, FAILURE included, list users whenever
            // a server URL is known.
            if (error == Error.BAD_REQUEST
                    || error == Error.SERVICE_UNAVAILABLE
                    || error == Error.INCORRECT_ORIGIN
                    || error == Error.APP_NOT_FOUND) {
            } else if (serverUrl != null && serverUrl.length() != 0) {
            	addRegisteredUsers(ostpOut, serverUrl);
            }
            try {
            	// Out is set even on error, so the caller gets the OstpOut fields gathered so far;
            	// a failed conversion reports NOT_SUPPORTED.
            	outParam.Out = (JsonObject) gson.toJsonTree(ostpOut);
            } catch (Exception e) {
            	Logger.e(TAG, e);
            	error = Error.NOT_SUPPORTED;
            }
            return error;
        } // processOstp(...)
    }

    /**
     * Polls for tokens on the looper of the thread that constructs the service. Each empty poll
     * adds 500 ms to the delay, so retries wait 500, 1000, 1500 ms and so on. The first poll that
     * finds a token resets the delay and stops rescheduling.
     */
    private Handler handler = new Handler() {
        private int delayMillis = 0;
        
    	@Override
    	public final void handleMessage(Message message) {
            Logger.v(TAG, "continue DSM discovery ... "+delayMillis);
            List<TokenManager$Token> tokens = TokenManager.instance().tokens(null);
        	if (tokens.size() == 0) {
        		delayMillis += 500;
        	    sendEmptyMessageDelayed(0, delayMillis);
        	} else {
        		delayMillis = 0;
        	}
        }
    };

    @Override
    public void onCreate() {
        Logger.d(TAG, "onCreate");
        // Sets the shared core before the binder can be handed out, so processXmlCommand does not
        // hit its not-initialized check.
        setFidoCore(new FidoCore());
        super.onCreate();
        // Starts the token poll at once; the handler schedules every later poll itself.
        handler.sendEmptyMessage(0);
    }
    
    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
        // Drops any pending poll so the handler stops rescheduling once the service is gone.
        handler.removeMessages(0);
        stopSelf();
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(TAG, "onBind: "+intent.toString());
        // Each bind gets a new binder object, but all of them share the static fidoCore.
        return new FidoServiceImpl();
    }

    /**
     * Static so the static binder class can reach it; setFidoCore can also put in another
     * IFidoCore.
     */
    static IFidoCore fidoCore = null;
    public static void setFidoCore(IFidoCore fidoCore) {
		FidoService.fidoCore = fidoCore;
        Logger.d(TAG, "setFidoCore: "+fidoCore);
    }
    /**
     * Cached ResultType values; their count sets the out-of-range status codes returned for
     * BAD_REQUEST and SERVICE_UNAVAILABLE.
     */
    static ResultType[] resultTypes = ResultType.values();
}
