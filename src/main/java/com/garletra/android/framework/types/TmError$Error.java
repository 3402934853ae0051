/*
 * Fixed set of result codes, each pairing a number from 0 to 11 with a text label held in an
 * ErrorInfo. code() and text() read those two values, and TmException uses text() to build its
 * message.
 */
package com.garletra.android.framework.types;

import unnamed.ErrorInfo;

public enum TmError$Error {
    SUCCESS		(new ErrorInfo(0,	"Success")),
    FAILURE		(new ErrorInfo(1,	"Failure")),
    CANCELED		(new ErrorInfo(2,	"Canceled")),
    NOT_SUPPORTED	(new ErrorInfo(3,	"Not_supported")),
    BAD_TOKEN		(new ErrorInfo(4,	"Token_Not_Available")),
    NOT_REGISTERED	(new ErrorInfo(5,	"Token_Not_Registered")),
    TRANSACTION_MODIFIED(new ErrorInfo(6,	"Transaction_Modified")),
    NOT_IN_WHITELIST	(new ErrorInfo(7,	"Not_In_Whitelist")),
    SERVICE_UNAVAILABLE	(new ErrorInfo(8,	"Service Unavailable")),
    NO_MATCH		(new ErrorInfo(9,	"NO_MATCH")),
    UPDATE		(new ErrorInfo(10,	"UPDATE")),
    CHANGE_TOKEN	(new ErrorInfo(11,	"CHANGE_TOKEN"));
    
    /**
     * Both accessors read the shared ErrorInfo, so changing an entry's ErrorInfo changes its code
     * and text together.
     */
    public final int code() {return info.code;}
    public final String text() {return info.text;}

    private ErrorInfo info;

    TmError$Error(ErrorInfo info) {
	this.info = info;
    }
}
