package com.dorrotro.authenticator.akTEE;

/**
 * A user-authentication key made and attested by the TEE.
 */
public class AuthenticatorKernelJson$UauthKeyResult {
	/** Base64 of the sensor's user id and the finger's template id (16 bytes each). */
	public String EnrollID;
	/** The key, wrapped by the TEE; only the TEE can use it. */
	public String Uauth;
	/** The registration assertion (REG_JWS) signed by the attestation key. */
	public String RegResponse;
}
