/*
 * Integer operation codes written into the first two bytes of a fingerprint FIDO request.
 */
package com.dorrotro.authenticator.akTEE;

/**
 * operation code
 */
public class FingerprintProxy$OpCode {
	public static final int SET_CHALLENGE = 1;
	public static final int GET_WRAPPED_OBJECT = 2;
	public static final int FIDO = 3;
	public static final int ISIDVALID = 4;
}
