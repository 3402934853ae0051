package com.dorrotro.authenticator.akTEE;

import android.content.Context;

import com.garletra.android.utils.Logger;
import com.dorrotro.authenticator.AKException;
import com.dorrotro.authenticator.IAuthenticatorKernel$DEKData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The authenticator kernel's side of the TEE: every operation is one JSON command sent to the
 * FIDO trustlet through the fingerprint HAL (FingerprintProxy, op FIDO). A reply carries
 * "Status" (0 for success, else "Error") and the results.
 */
public class AuthenticatorKernelJson {
	private static final String TAG = "AKJSON";

	private FingerprintProxy mProxy = null;
	private String mLastJsonResponse = null;

	public AuthenticatorKernelJson(Context context) {
		try {
			mProxy = new FingerprintProxy(context);
		} catch (Exception e) {
			// Every command then fails with AKException.
			Logger.e(TAG, "Fingerprint service is not available: " + e);
		}
	}

	/**
	 * The kernel's version number.
	 */
	public String GetInfo() throws AKException {
		return field(send(command("GetInfo")), "Version");
	}

	public String GetEnrollID(String appID, String keyHandleData) throws AKException {
		return field(send(command("GetEnrollID").put("AppID", appID).put("KeyHandle", keyHandleData)), "EnrollID");
	}

	/**
	 * Makes a key for the user whose finger the matcher result proves for the server challenge,
	 * and has the TEE attest it.
	 */
	public AuthenticatorKernelJson$UauthKeyResult GenerateAndAttestUauthKey(String version, String appID,
			String matcherResult, String pin, String taid, String assertionScheme, String serverChallenge,
			String origin, String userID) throws AKException {
		JSONObject reply = send(command("GenerateAndAttestUauthKey").put("Version", version).put("AppID", appID)
				.put("MatcherResult", matcherResult).put("Pin", pin).put("TAID", taid)
				.put("AssertionScheme", assertionScheme).put("Challenge", serverChallenge).put("Origin", origin)
				.put("UserID", userID));
		AuthenticatorKernelJson$UauthKeyResult result = new AuthenticatorKernelJson$UauthKeyResult();
		result.EnrollID = field(reply, "EnrollID");
		result.Uauth = field(reply, "Uauth");
		result.RegResponse = field(reply, "RegResponse");
		return result;
	}

	/**
	 * Signs the server challenge (and the transaction text, if any) with the wrapped key; returns
	 * the assertion as a compact JWS whose header tells whether the finger was the registered one
	 * ("match": "exact").
	 */
	public String Sign(String uauth, String appID, String matcherResult, String pin, String transaction,
			String serverChallenge, String origin, String userID, int counter) throws AKException {
		return field(send(command("Sign").put("KeyHandle", uauth).put("AppID", appID)
				.put("MatcherResult", matcherResult).put("Pin", pin).put("Transaction", transaction)
				.put("Challenge", serverChallenge).put("Origin", origin).put("UserID", userID)
				.put("Counter", counter)), "Assertion");
	}

	public String ChangePassword(String version, String userName, String appID, String userProfile,
			String advisoryTitle, String advisoryText) throws AKException {
		return send(command("ChangePassword").put("Version", version).put("UserName", userName).put("AppID", appID)
				.put("UserProfile", userProfile).put("Title", advisoryTitle).put("Text", advisoryText)).toString();
	}

	/**
	 * The raw text of the last reply from the TEE.
	 */
	public String getLastJsonResponse() {
		return mLastJsonResponse;
	}

	public String getAttestationPublicKey() throws AKException {
		return field(send(command("GetAttestationPublicKey")), "PublicKey");
	}

	public String performCryptoTest(String[] args) throws AKException {
		JSONArray list = new JSONArray();
		for (String arg : args) {
			list.put(arg);
		}
		return field(send(command("CryptoTest").put("Args", list)), "Result");
	}

	public IAuthenticatorKernel$DEKData getDEK(String appId) throws AKException {
		send(command("GetDEK").put("AppID", appId));
		return new IAuthenticatorKernel$DEKData();
	}

	private static Command command(String name) {
		return new Command(name);
	}

	private JSONObject send(Command command) throws AKException {
		if (mProxy == null) {
			throw new AKException("Fingerprint service is not available");
		}
		try {
			mLastJsonResponse = mProxy.processFIDO(FingerprintProxy$OpCode.FIDO, command.json.toString());
		} catch (Exception e) {
			throw new AKException("TEE request failed: " + e.getMessage());
		}
		try {
			JSONObject reply = new JSONObject(mLastJsonResponse);
			if (reply.getInt("Status") != 0) {
				throw new AKException(reply.optString("Error", "TEE error " + reply.getInt("Status")));
			}
			return reply;
		} catch (JSONException e) {
			throw new AKException("Invalid TEE reply: " + e.getMessage());
		}
	}

	private static String field(JSONObject reply, String name) throws AKException {
		if (!reply.has(name)) {
			throw new AKException("TEE reply without " + name);
		}
		return reply.optString(name);
	}

	/**
	 * A command under construction; null values are left out.
	 */
	private static final class Command {
		final JSONObject json = new JSONObject();

		Command(String name) {
			put("Cmd", name);
		}

		Command put(String key, Object value) {
			try {
				json.putOpt(key, value);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
			return this;
		}
	}
}
