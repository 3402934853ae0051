/*
 * Checked exception carrying one OstpError.Error, whose text becomes the exception message.
 * Callers read the code back through error().
 */
package com.garletra.ostp.types;

/**
 * @brief Exception type that holds information about OSTP-related errors
 *
 */
public class OstpException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public OstpException(OstpError.Error err) {
		super(err.text());
		mError = err;
	}
	
	public OstpException(OstpError.Error err, String reason) {
		// Appends the reason in parentheses only when it is non-null: FAILURE with "timeout" gives
		// "Failure (timeout)", and FAILURE with null gives "Failure".
		super(err.text() + (reason != null ? " (" + reason + ")" : ""));
		mError = err;		
	}	
	
	public OstpError.Error error() { return mError; }
	
	private OstpError.Error mError;
}
