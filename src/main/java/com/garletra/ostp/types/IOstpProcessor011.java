/*
 * Contract for handling a parsed OSTP request with a response object, yielding an error code.
 */
package com.garletra.ostp.types;

import com.garletra.ostp.RequestParser;

public interface IOstpProcessor011 {
	OstpError.Error ProcessOstp(RequestParser parser, Object ostpResponse);
}
