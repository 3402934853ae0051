package com.dorrotro.authenticator;

/**
 * Authenticator kernel: creates and attests a user-authentication key for a registration and
 * signs with it. Implementations are loaded by class name (GetInfoOut.Attestation.AkClassName)
 * through a (String dbFilePath, Context, byte[] encPin) constructor.
 */
public interface IAuthenticatorKernel {

	/**
	 * The kernel's version, as a decimal number.
	 */
	String getinfo() throws AKException;

	String getEnrollID(String appID, String keyHandleData) throws AKException;

	/**
	 * Returns null when the kernel cannot register with the given suite (followOnCmd), so the
	 * caller can try the next one.
	 */
	IAuthenticatorKernel$RegisterData register(String authenticatorVersion, String userName, String appID,
			String userProfile, String transactionContent, String signatureAlgAndEncoding,
			String assertionScheme, String advisoryTitle, String advisoryText, String sessionID,
			String allAaids, String followOnCmd, String followOnData) throws AKException;

	/**
	 * Returns the signed assertion as a compact JWS.
	 */
	String sign(String authenticatorVersion, String enrollID, String appID, String transactionContent,
			String authenticator, String assertionScheme, String advisoryTitle, String advisoryText,
			String sessionID, String uauth, String followOnCmd, String followOnData) throws AKException;

	String changePassword(String authenticatorVersion, String userName, String appID, String userProfile,
			String advisoryTitle, String advisoryText) throws AKException;

	IAuthenticatorKernel$DEKData getDEK(String appId) throws AKException;
}
