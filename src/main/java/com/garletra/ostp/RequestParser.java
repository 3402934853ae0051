package com.garletra.ostp;

import com.garletra.ostp.types.OstpException;

/**
 * Ostp.getParser picks the implementation by type and version.
 */
public abstract class RequestParser {

	//Parses an OSTP XML message.
	public abstract Message parseRequest(String xmlRequest);

	//Build a corresponding response from a request.
	public abstract Message newResponse(Message request) throws OstpException;

	//Converts response message to corresponding XML format.
	public abstract String buildResponse(Message response) throws OstpException;

}
