/*
 * Status codes read from a fingerprint response's first two bytes; any value but SUCCESS raises an
 * exception.
 */
package com.dorrotro.authenticator.akTEE;

/**
 * result status code
 */
public class FingerprintProxy$StatusCode {
	public static final int SUCCESS = 0;
	public static final int UNKNOWN_FAILURE = 1;
	public static final int INVALID_PARAM = 2;
	public static final int NO_USER = 3;
	public static final int CHALLENGE_NO_MATCH = 4;
}
