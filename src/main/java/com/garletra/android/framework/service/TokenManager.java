package com.garletra.android.framework.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.garletra.android.framework.Version;
import com.garletra.android.framework.api.AuthenticatorApi$StateEnum;
import com.garletra.android.framework.api.SetStateIn;
import com.garletra.android.framework.tm.ITmAgent;
import com.garletra.android.framework.tm.ITokenApi;
import com.garletra.android.framework.tm.RemoteTmAgent;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is responsible for managing the available Tokens.
 * 
 */
public final class TokenManager {
	// ////////////////////////
	// Definitions
	// ////////////////////////
	static final String TAG = TokenManager.class.getSimpleName();
	/**
	 * Set while discovery finds a service whose version check returns 1, and cleared at the start
	 * of every tokens() call, so needUpdate() reflects only the most recent discovery pass.
	 */
	static boolean tmUpdateFlag = false;

	// ////////////////////////
	// Statics
	// ////////////////////////
	private static TokenManager sInstance;
		
	// ////////////////////////
	// Members
	// ////////////////////////
	private TokenManager$TmManager tmManager;
	/**
	 * Shared with the connection listener, which locks it through instance(), so the agent lists
	 * and tokenMap change only under this monitor.
	 */
	final Object lock = new Object();
	Map<String, TokenManager$Token> tokenMap = new ConcurrentHashMap<String, TokenManager$Token>();
	HashMap<String, String> registrationTokens = new HashMap<String, String>();
		
	// ////////////////////////
	// Public Statics
	// ////////////////////////
	/**
	 * This method returns a handle to the singleton TM.
	 * @return
	 * 		the singleton TM
	 */
	public synchronized static TokenManager instance() {
		if(null == sInstance) {
			sInstance = new TokenManager();
		}

		return sInstance;
	}
	
	public static boolean needUpdate() {
		return tmUpdateFlag;
	}
		
	// ////////////////////////
	// Public Methods
	// ////////////////////////
	/**
	 * This method disconnects from all TMs.
	 */
	public final void shutdown() {
		// Holding the lock keeps the connection callbacks from editing connectedAgents while it is
		// iterated.
		synchronized (TokenManager.instance().lock) {
			for (ITmAgent tm : tmManager.connectedAgents) {
				tm.unbindTm();
			}
		}
	}

	/**
	 * This method allows to get tokens based on the identity
	 * of the calling RP. TMs receive the identity as a parameter in order to
	 * decide which tokens can be exposed to the given RP.
	 * 
	 * @param appId
	 * 		the identity of the calling RP
	 * 
	 * @return
	 * 		the tokens of all connected TMs, or an empty list while
	 * 		TMs are still pending
	 */
	public final List<TokenManager$Token> tokens(String appId) {
		List<TokenManager$Token> tokens = new ArrayList<TokenManager$Token>();
		synchronized (TokenManager.instance().lock) {
			List<ITokenApi> apis = null;

			// Clear update flag
			tmUpdateFlag = false;

			// Discovery runs only when no agent is waiting to connect; otherwise this call only
			// ages the pending agents.
			if (tmManager.pendingAgents.isEmpty()) {
			// discovery TM
				List<ResolveInfo> discoveryInfo = Fido.Instance()
						.getApplicationContext().getPackageManager()
						.queryIntentServices(new Intent(
								"com.garletra.android.framework.FIDO_INTENT_TM_ENUM"), 
								PackageManager.GET_INTENT_FILTERS);

				for (ResolveInfo info : discoveryInfo) {
					ComponentName componentName = new ComponentName(
							info.serviceInfo.packageName, info.serviceInfo.name);
					// Services that are already connected are skipped; hasAgent checks
					// connectedAgents only.
					if (!tmManager.hasAgent(componentName)) {
						boolean validDsm = false;
						Logger.i(tmManager.tag, "isValidDsm: " + componentName);
						// Is the Service's API level okay?
						switch (Version.checkTmVersion(Fido.Instance(),
								componentName)) {
						case 0:
							validDsm = true;
							break;
						// Falls through to default on purpose: a result of 1 records that an
						// update is needed and still rejects the service.
						case 1:
							tmUpdateFlag = true;
						default:
							validDsm = false;
							break;
						}
						if (validDsm && (!tmManager.isBlocked(componentName))) {
							// create TM Agent
							ITmAgent dsmAgent = new RemoteTmAgent(info,
									new TokenManager$TmManager$TmConnectionListener(
											tmManager));
							Logger.i(tmManager.tag, "refresh: RemoteTmAgent "
									+ dsmAgent.name());
							// The agent joins connectedAgents later, from onTmConnected, not here.
							dsmAgent.bindTm();
							dsmAgent.incrementPendingCount();
							tmManager.pendingAgents.add(dsmAgent);
						}
					}
				}				
			} else {
				// give up on agents that did not connect after three attempts
				Iterator<ITmAgent> it = tmManager.pendingAgents.iterator();
				while (it.hasNext()) {
					ITmAgent dsm = it.next();
					// Each call while pending bumps the count; once it reaches 3 the service is
					// added to the blocked list, so later discovery passes skip it.
					if (dsm.getPendingCount() < 3) {
						dsm.incrementPendingCount();
					} else {
						tmManager.componentNames.add(dsm.name());
						it.remove();
						dsm.unbindTm();
					}
				}
			}

			// Tokens are collected only once nothing is pending, so callers get an empty list and
			// should ask again.
			if (tmManager.pendingAgents.isEmpty()) {
				for (ITmAgent tm : tmManager.connectedAgents) {
					apis = null;
					try {
						apis = tm.tm().tokens();
					} catch (TmException e) {
						Logger.e(TAG, "TM not authorize access to tokens");
					}
					if (apis != null) {
						for (ITokenApi api : apis) {
							try {
								String id = null;								
								if (appId == null) {
									id = api.tuid();
								} else {
									// The raw tuid is the key when appId is null; otherwise the
									// same tuid gets a different key for each appId.
									id = globalId(appId, api.tuid());
								}
								
								TokenManager$Token token = new TokenManager$Token(appId, api, id, tm);
								// Replaces any earlier Token with the same id, so token() returns
								// the one from the latest listing.
								tokenMap.put(id, token);
								tokens.add(token);
							} catch (TmException e) {
								Logger.e(TAG,
										String.format(
												"Exception wile getting tokens.%nException: %s",
												e.getMessage()));
							}
						}
					}
				}
			}
		}

		return tokens;
	}

	/**
	 * This method searches for the Token with the specified id.
	 * 
	 * @param tuid
	 *            the unique local identifier for the requested token
	 * @return the specified token if it's available
	 */
	public final TokenManager$Token token(String tuid) throws TmException {
		synchronized (TokenManager.instance().lock) {
			TokenManager$Token token = tokenMap.get(tuid);
			if (null == token) {
				throw new TmException(TmError$Error.BAD_TOKEN, tuid);
			}

			return token;
		}
	}

	// ////////////////////////
	// Private Methods
	// ////////////////////////
	private TokenManager() {
		tmManager = new TokenManager$TmManager();

		try {
			Fido.Instance().getPackageManager()
					.getPackageInfo(Fido.Instance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG, "Cannot find package info of Fido.");
		}
	}
	
	/**
	 * Hashes "appId/tuid" with SHA-256 and encodes the 32-byte digest as 43 Base64 characters. If
	 * SHA-256 is unavailable, the unhashed "appId/tuid" string is returned instead.
	 */
	public static String globalId(String appId, String tuid) {
		String retval = (appId + "/" + tuid);
		MessageDigest crypt;
		try {
			crypt = MessageDigest.getInstance("SHA-256");
			crypt.update(retval.getBytes());
			// URL-safe alphabet, no padding, single line
			retval = Base64.encodeToString(crypt.digest(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			Logger.e(TAG, "globalId(Can't find algorithm 'SHA-256'). error: " + e.getMessage());
		}
		
		return retval;
	}

	public final void NotifyResult(String regId) throws TmException {
		if (null == regId) {
			throw new TmException(TmError$Error.FAILURE, "RegistrationID is null");
		}
		// Only IDs recorded by Token.register are known here.
		String tuid = registrationTokens.get(regId);
		if (null == tuid) {
			throw new TmException(TmError$Error.FAILURE, "Invalid RegistrationID");
		}
		
		// Throws BAD_TOKEN if the token is no longer listed, for example after its agent
		// disconnected.
		TokenManager$Token token = instance().token(tuid);

		SetStateIn ins = new SetStateIn();
		ins.State.Key = AuthenticatorApi$StateEnum.RegCommitted;
		ins.State.Value = regId;
		token.SetState(ins);
	}
}
