package com.dorrotro.authenticator;

/**
 * Failure inside an authenticator kernel.
 */
public class AKException extends Exception {
	private static final long serialVersionUID = 1L;

	public AKException(String message) {
		super(message);
	}
}
