/*
 * Converts between OSTP 0.11 XML and message objects using Simple XML's Persister. parseRequest
 * collapses whitespace between tags, refuses DOCTYPE declarations, picks request or response
 * classes by the presence of "<OSTPReq", and sets the message and command types. newResponse turns
 * a parsed request into an empty response for the same command. buildResponse serializes that
 * response back to compact XML and stores the text on the message. Errors surface as OstpException
 * with NOT_SUPPORTED, unless a caught exception's cause is already an OstpException.
 */
package com.garletra.ostp;

import com.garletra.ostp.types.OstpError;
import com.garletra.ostp.types.OstpException;
import com.garletra.ostp.v011.AuthRespV011;
import com.garletra.ostp.v011.DeregRespV011;
import com.garletra.ostp.v011.OSTPReqV011;
import com.garletra.ostp.v011.OSTPRespV011;
import com.garletra.ostp.v011.RegistrRespV011;

import java.io.StringReader;
import java.io.StringWriter;

import lombok.SneakyThrows;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlRequestParser011 extends RequestParser {
	/**
	 * Static counters incremented on each parseRequest and buildResponse call, shared by every
	 * instance.
	 */
	private static int mRequestIndex = 0;
	private static int mResponseIndex = 0;

	private static MessageType getXmlMessageType(String xmlRequest)
	{
		// Any text containing "<OSTPReq" counts as a request; everything else is read as a
		// response.
		return xmlRequest.indexOf("<OSTPReq") != -1 ? MessageType.Request : MessageType.Response;
	}

	public String buildResponse(Message response) throws OstpException
	{
		Serializer serializer;
		mResponseIndex++;
		serializer = new Persister();

		try
		{
			//storage for the serialized message
			StringWriter sw = new StringWriter();

			//serialize the message
			serializer.write(response, sw);
			response.mMessageXML = sw.toString();
			//drop all whitespace between XML tags
			response.mMessageXML = response.mMessageXML.replaceAll(">\\s+<", "><");
		}
		catch (Exception ex)
		{
			// Cleared on failure so no partial XML is left on the message.
			response.mMessageXML = null;
			throw new OstpException(OstpError.Error.NOT_SUPPORTED, "Serialization error: " + ex.getMessage());
		}

		return response.mMessageXML;
	}

	public Message newResponse(Message request) throws OstpException
	{
		OSTPRespV011 response;
		// Only requests can be answered, and the request must be an OSTPReqV011 for the casts
		// below.
		if (request.getType() == MessageType.Request)
		{
			response = new OSTPRespV011();
			response.mMessageType = MessageType.Response;
			// The version and server data are echoed so the response matches its request.
			response.V = ((OSTPReqV011) request).V;
			response.ServerData = ((OSTPReqV011) request).ServerData;

			response.mCommand = request.getCommand();

			switch (response.mCommand)
			{
			case Reg:
				response.Response = new RegistrRespV011();
				break;

			case Dereg:
				response.Response = new DeregRespV011();
				break;

			case Auth:
				response.Response = new AuthRespV011();
				break;

			default:
				throw new OstpException(OstpError.Error.NOT_SUPPORTED);
			}
		}
		else
		{
			throw new OstpException(OstpError.Error.NOT_SUPPORTED);
		}

		return response;
	}

	/**
	 * Lets the checked OstpException escape a method whose signature declares none.
	 */
	@SneakyThrows
	public Message parseRequest(String encodedXml)
	{
		Message parsed = null;

		Serializer serializer;
		mRequestIndex++;

		try
		{
			serializer = new Persister();
			// Whitespace is collapsed first, so both the DOCTYPE check and mMessageXML see the
			// compact text.
			String xmlRequest = encodedXml.replaceAll(">\\s+<", "><");
			// OSTP messages carry no document type; one that declares entities is refused before
			// any parser reads it.
			if (xmlRequest.contains("<!DOCTYPE"))
			{
				throw new OstpException(OstpError.Error.NOT_SUPPORTED, "Document type declarations are not allowed");
			}
			
			StringReader reader = new StringReader(xmlRequest);

			//de-serialize the message
			MessageType type = getXmlMessageType(xmlRequest);
			switch (type)
			{
			case Request:
				parsed = serializer.read(OSTPReqV011.class, reader);
				((OSTPReqV011) parsed).ServerURL = ((OSTPReqV011) parsed).ServerURL.trim();
				parsed.mMessageType = MessageType.Request;
				// The command comes from the simple class name of the deserialized body; any other
				// body class leaves mCommand unset.
				if (((OSTPReqV011) parsed).Request.getClass().getSimpleName().equals("RegistrReqV011"))
				{
					parsed.mCommand = CommandType.Reg;
				}
				else if (((OSTPReqV011) parsed).Request.getClass().getSimpleName().equals("AuthReqV011"))
				{
					parsed.mCommand = CommandType.Auth;
				}
				else if (((OSTPReqV011) parsed).Request.getClass().getSimpleName().equals("DeregReqV011"))
				{
					parsed.mCommand = CommandType.Dereg;
				}
				break;

			case Response:
				parsed = serializer.read(OSTPRespV011.class, reader);

				parsed.mMessageType = MessageType.Response;
				if (((OSTPRespV011) parsed).Response.getClass().getSimpleName().equals("RegistrRespV011"))
				{
					parsed.mCommand = CommandType.Reg;
				}
				else if (((OSTPRespV011) parsed).Response.getClass().getSimpleName().equals("AuthRespV011"))
				{
					parsed.mCommand = CommandType.Auth;
				}
				else if (((OSTPRespV011) parsed).Response.getClass().getSimpleName().equals("DeregRespV011"))
				{
					parsed.mCommand = CommandType.Dereg;
				}
				break;
			}
			// Stores the whitespace-collapsed text, not the caller's original string.
			parsed.mMessageXML = xmlRequest;
		}
		catch (Exception ex)
		{
			OstpException ostpEx = null;
			try
			{
				//First check if the cause is an OSTP Exception.
				ostpEx = (OstpException) ex.getCause();
			}
			catch (ClassCastException e)
			{
				ostpEx = null;
			}
			//Otherwise throw serialization error with message.
			if (ostpEx == null)
			{
				// This path is also taken when the cause is null; the caught exception's own
				// message is kept in the text.
				ostpEx = new OstpException(OstpError.Error.NOT_SUPPORTED, "Deserialization error: " + ex.getMessage());
			}
			throw ostpEx;
		}
		return parsed;
	}

}
