/*
 * Maps numeric OSTP status codes to the Error enum and back. Each constant wraps an ErrorValue
 * holding its code and display text, read through code() and text(). The static get performs the
 * reverse lookup from an int code to a constant.
 */
package com.garletra.ostp.types;

/**
 * Holder of the OSTP error codes 
 *
 */
public class OstpError {	
	/**
	 * Scans the constants in declaration order and returns the first one whose code equals
	 * errorCode; get(9) yields NO_MATCH, while an unknown code such as 16 or -1 yields null, so
	 * callers must handle null.
	 */
	public static OstpError.Error get(int errorCode) {
		OstpError.Error[] errs = OstpError.Error.values();	
		
		OstpError.Error ret = null;
		for(int i=0; i<errs.length; ++i) {			
			if(errs[i].code() == errorCode) {
				ret = errs[i];				
				break;
			}
		}
		
		return ret;
	}

	/**
	 * Enumeration of possible OSTP Error Codes in this version of the library
	 */
	public enum Error {
		/**
		 * Codes run 0 to 15 with no gaps or repeats, so get finds at most one match per code.
		 */
		SUCCESS			(new OstpError.ErrorValue(0, "Success")),
		FAILURE			(new OstpError.ErrorValue(1, "Failure")),
		CANCELED		(new OstpError.ErrorValue(2, "Canceled")),
		NOT_SUPPORTED	(new OstpError.ErrorValue(3, "Not_supported")),
		BAD_TOKEN		(new OstpError.ErrorValue(4, "Token_Not_Available")),
		NOT_REGISTERED	(new OstpError.ErrorValue(5, "Token_Not_Registered")),
		TRANSACTION_MODIFIED(new OstpError.ErrorValue(6, "Transaction_Modified")),
		BAD_REQUEST		(new OstpError.ErrorValue(7, "Bad_Request")),
		SERVICE_UNAVAILABLE(new OstpError.ErrorValue(8, "Service Unavailable")),
		NO_MATCH		(new OstpError.ErrorValue(9,  "NO_MATCH")),
		INCORRECT_ORIGIN(new OstpError.ErrorValue(10,  "INCORRECT_ORIGIN")),
		APP_NOT_FOUND   (new OstpError.ErrorValue(11,  "APP_NOT_FOUND")),
		UPDATE   		(new OstpError.ErrorValue(12,  "UPDATE")),
		
		CHANGE_TOKEN	(new OstpError.ErrorValue(13, "CHANGE_TOKEN")),
		TRANSACTION_VALIDATION_ERROR (new OstpError.ErrorValue(14, "Transaction_Validation_Error")),
		
		TSI_ERROR(new OstpError.ErrorValue(15, "TSI Error"));
			
		/**
		 * Both accessors read through the shared ErrorValue; the enum holds no code or name of its
		 * own.
		 */
		public final int code() { return mErrorValue.mCode; }	
		public final String text() { return mErrorValue.mName; }
		
		private OstpError.ErrorValue mErrorValue;
		
		Error (OstpError.ErrorValue err) {		
			mErrorValue = err;
		}
	}

	// Class used to encapsulate common fields, but maintain enum
	static class ErrorValue {
		/**
		 * Package-private and mutable, but only written by the constructor.
		 */
		int    mCode;
		String mName;
		
		public ErrorValue(int code, String name) {
			mCode = code;
			mName = name;
		}
	}
}
