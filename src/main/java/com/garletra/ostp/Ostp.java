/*
 * Routes an OSTP XML request to a processor registered for its protocol version. processMessage
 * finds the version by scanning the raw text for a V attribute and looks up the processor that
 * setProcessor put into the shared static map. It then builds a parser, runs the processor with
 * that parser and the caller's state, and returns the resulting error code. setProcessor must be
 * called first; otherwise processMessage throws NOT_SUPPORTED and getVersionRanges throws
 * SERVICE_UNAVAILABLE.
 */
package com.garletra.ostp;

import com.garletra.ostp.types.IOstpProcessor011;
import com.garletra.ostp.types.OstpError;
import com.garletra.ostp.types.OstpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class Ostp {
	public static final String TYPE_XML = "XML";
	public static final String VERSION_011 = "0.11";
	public static final String VERSION_012 = "0.12";
	public static final String VERSION_013 = "0.13";
	public static final String VERSION_RANGE_HIGH = "RANGE_HIGH";
	public static final String VERSION_RANGE_LOW = "RANGE_LOW";

	/**
	 * Keyed by version string such as "0.11"; being static, it is shared by all callers of the
	 * class.
	 */
	private static HashMap<String, Object> versionProcesors = new HashMap<String, Object>();


	private static RequestParser getParser(String type, String version) throws OstpException
	{
		RequestParser parser = null;
		
		if (type.equals(TYPE_XML))
		{
			// All three supported versions use the same 0.11 parser.
			if(version.equals(VERSION_011)||version.equals(VERSION_012)||version.equals(VERSION_013))
			{
				parser = new XmlRequestParser011();
			}
			else
				throw new OstpException(OstpError.Error.NOT_SUPPORTED);
		}
		else
			throw new OstpException(OstpError.Error.NOT_SUPPORTED);

		return parser;
	}

	private static List<String> getTypeVersion(String xmlRequest) throws OstpException
	{
		List<String> typeAndVersion = new ArrayList<String>();
		String type = TYPE_XML;
		typeAndVersion.add(type);
			
		String version = VERSION_011;
		// Versions are tried in the order 0.11, 0.12, 0.13 as plain substrings in either quote
		// style, so the first listed version found anywhere in the text wins.
		if (xmlRequest.indexOf("V=\"" + version + "\"") != -1 || xmlRequest.indexOf("V='" + version + "'") != -1)
		{
			typeAndVersion.add(version);
		}
		else if (xmlRequest.indexOf("V=\"" + VERSION_012 + "\"") != -1 || xmlRequest.indexOf("V='" + VERSION_012 + "'") != -1)
		{
			typeAndVersion.add(VERSION_012);
		}
		else if (xmlRequest.indexOf("V=\"" + VERSION_013 + "\"") != -1 || xmlRequest.indexOf("V='" + VERSION_013 + "'") != -1)
		{
			typeAndVersion.add(VERSION_013);
		}
		else
		{
			throw new OstpException(OstpError.Error.NOT_SUPPORTED);
		}

		return typeAndVersion;
	}

	public static HashMap<String, String> getVersionRanges() throws OstpException
	{
		String rangeHigh = null;
		String rangeLow = null;
		Set<String> procVersions = versionProcesors.keySet();
		if (procVersions.isEmpty())
		{
			throw new OstpException(OstpError.Error.SERVICE_UNAVAILABLE);
		}

		for (String version : procVersions)
		{
			if (rangeHigh == null)
			{
				// The first key seeds both bounds and later keys are compared as floats, so keys
				// "0.11" and "0.13" give high 0.13 and low 0.11.
				rangeHigh = rangeLow = version;
			}
			else
			{
				if (Float.parseFloat(version) > Float.parseFloat(rangeHigh))
				{
					rangeHigh = version;
				}
				rangeLow = Float.parseFloat(version) < Float.parseFloat(rangeLow) ? version : rangeLow;
			}
		}

		HashMap<String, String> versionRange = new HashMap<String, String>();
		versionRange.put(VERSION_RANGE_HIGH, rangeHigh);
		versionRange.put(VERSION_RANGE_LOW, rangeLow);
		return versionRange;
	}

	public static int processMessage(String xmlRequest, Object state) throws OstpException
	{
		RequestParser parser = null;
		IOstpProcessor011 processor011 = null;
		List<String> typeVersion = getTypeVersion(xmlRequest);
		String type = typeVersion.get(0);
		String version = typeVersion.get(1);
		Object processor = versionProcesors.get(version);

		if (processor == null)
		{
			throw new OstpException(OstpError.Error.NOT_SUPPORTED);
		}

		parser = getParser(type, version);
		int res = OstpError.Error.SUCCESS.code();
		
		if(version.equals(VERSION_011)||version.equals(VERSION_012)||version.equals(VERSION_013)){
			// For any of the three versions the registered object must implement
			// IOstpProcessor011, or this cast fails.
			processor011 = (IOstpProcessor011) processor;
			res = processor011.ProcessOstp(parser, state).code();
		}
		else
			throw new OstpException(OstpError.Error.NOT_SUPPORTED);
		return res;
	}

	public static void setProcessor(String version, Object processor)
	{
		versionProcesors.put(version, processor);
	}

}
