/*
 * Checked exception carrying a TmError$Error code, whose text becomes the exception message. Extra
 * detail text can be appended to the message at construction or attached later through setDetails,
 * which returns the exception so the calls can be chained.
 */
package com.garletra.android.framework.types;

public class TmException extends Exception {
    
    private static final long	serialVersionUID = 1L;
    
    private TmError$Error	errorCode;
    
    private String		details;

    public TmException(TmError$Error errorCode) {
        super(errorCode.text());
        this.errorCode = errorCode;
    }

    public TmException(TmError$Error errorCode, String details) {
        // Adds the details in brackets only when they are non-null; FAILURE with "timeout" gives
        // "Failure (timeout)", and with null gives just "Failure".
        super(errorCode.text() + ((details != null) ? (" (" + details + ")") : ""));
        this.errorCode = errorCode;
    }

    public TmError$Error error() {return errorCode;}

    /**
     * Returns whatever setDetails last stored.
     */
    public String getDetails() {
        return details;
    }

    public TmException setDetails(String details) {
        this.details = details;
        return this;
    }
}
