/*
 * Adapts the IAuthenticatorKernel interface onto an AuthenticatorKernelJson instance, which each
 * constructor creates from the given Context. Every method forwards its arguments to the matching
 * method of that instance and returns the result unchanged; register is the exception, as it
 * repackages its result. Most methods log or print their own name first. AKException thrown by the
 * Json kernel is not caught here and passes straight to callers.
 */
package com.dorrotro.authenticator.akTEE;

import android.content.Context;

import com.garletra.android.utils.Logger;
import com.dorrotro.authenticator.AKException;
import com.dorrotro.authenticator.IAuthenticatorKernel;
import com.dorrotro.authenticator.IAuthenticatorKernel$RegisterData;
import com.dorrotro.authenticator.IAuthenticatorKernel$DEKData;

/**
 * Implementation of the authenticatorKernel for TEE purpose.
 */
public class AuthenticatorKernelTEE implements IAuthenticatorKernel {
	private static final String TAG="AKTEE";
	/**
	 * Set once by the constructor and read by every method; it is the only state this class holds.
	 */
	private AuthenticatorKernelJson mAkJSON=null;

	public AuthenticatorKernelTEE(String jsonCmd,Context context,byte[] jsonData) {
		// Delegates to the Context-only constructor, so instances built either way behave the
		// same.
		this(context);
	}
	public AuthenticatorKernelTEE(Context context) {
		Logger.i(TAG, "new AuthenticatorKernelJson");
		mAkJSON = new AuthenticatorKernelJson(context);
	}

	@Override
	public String getinfo() throws AKException {
		Logger.i(TAG, "getinfo");
		return mAkJSON.GetInfo();
	}

	@Override
	public String getEnrollID(String appID,String keyHandleData) throws AKException {
		Logger.i(TAG, "getEnrollID");
		return mAkJSON.GetEnrollID(appID,keyHandleData);
	}

	@Override
	public IAuthenticatorKernel$RegisterData register(String authenticatorVersion,String userName, String appID, String userProfile,
			String transactionContent, String signatureAlgAndEncoding, String assertionScheme, String advisoryTitle, String advisoryText,
			String sessionID, String allAaids,
			String followOnCmd, String followOnData)throws AKException {

		System.out.println("register");
		Logger.i(TAG, "Reigster");
		// The Json kernel generates and attests the key; the enrollment ID, Uauth value and
		// registration response it returns are copied into RegisterData below.
		AuthenticatorKernelJson$UauthKeyResult result = mAkJSON.GenerateAndAttestUauthKey(authenticatorVersion,appID,userProfile,
				transactionContent,signatureAlgAndEncoding,assertionScheme,advisoryTitle,advisoryText,
				sessionID);
		// The fourth RegisterData field is set to an empty string.
		IAuthenticatorKernel$RegisterData rd = new IAuthenticatorKernel$RegisterData(result.EnrollID,result.Uauth,result.RegResponse,"");
		Logger.i(TAG, "Reigster end");
		return rd;
	}


	@Override
	public String sign(String authenticatorVersion,String enrollID, String appID, String transactionContent,
			String authenticator, String assertionScheme, String advisoryTitle,String advisoryText,
			String sessionID, String uauth,
			String followOnCmd, String followOnData)throws AKException {
		System.out.println("sign");
		// Returns the Json kernel's Sign output directly; followOnData goes in the slot after
		// authenticator, and the last argument is the literal 0.
		return mAkJSON.Sign(enrollID,appID,transactionContent,authenticator,followOnData,advisoryTitle,advisoryText,sessionID,0);
	}


	@Override
	public String changePassword(String authenticatorVersion,String userName, String appID,
			String userProfile,
			String advisoryTitle, String advisoryText)
					throws AKException {
		System.out.println("changePassword");
		return mAkJSON.ChangePassword(authenticatorVersion,userName,appID,userProfile,advisoryTitle,advisoryText);
	}


	public String getLastJsonResponse() {
		return mAkJSON.getLastJsonResponse();
	}
	public String getAttestationPublicKey() throws AKException {
		return mAkJSON.getAttestationPublicKey();
	}
	public String performCryptTest(String[] args) throws AKException {
		return mAkJSON.performCryptoTest(args);
	}
	@Override
	public IAuthenticatorKernel$DEKData getDEK(String appId) throws AKException {
		// Returns the DEKData object produced by the Json kernel without building a new one.
		return mAkJSON.getDEK(appId);
	}
}
