package com.dorrotro.authenticator;

/**
 * Result of IAuthenticatorKernel.register.
 */
public class IAuthenticatorKernel$RegisterData {
	/**
	 * Base64 of the two 16-byte fingerprint IDs (UID then TID), or empty for a kernel without
	 * them.
	 */
	public String mEnrollID;
	/**
	 * The wrapped private key, handed back to sign.
	 */
	public String mPrivKey;
	/**
	 * The registration assertion sent to the server.
	 */
	public String mRegResponse;
	public String mPubKey;

	public IAuthenticatorKernel$RegisterData(String enrollID, String privKey, String regResponse, String pubKey) {
		mEnrollID = enrollID;
		mPrivKey = privKey;
		mRegResponse = regResponse;
		mPubKey = pubKey;
	}
}
