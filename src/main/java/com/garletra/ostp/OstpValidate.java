/*
 * Length checks that throw BAD_REQUEST when a field is too long; a null value passes every check.
 */
package com.garletra.ostp;

import com.garletra.ostp.types.OstpError;
import com.garletra.ostp.types.OstpException;

public class OstpValidate {

	//Validates challenge length.
	public static void challenge(String challenge) throws OstpException
	{
		if (challenge != null)
		{
			//Length is checked without line breaks and base64 padding.
			String temp = challenge.replace("\n", "").replace("=", "");
			// 43 unpadded base64 characters carry 32 bytes: 32 bytes encode as 44 characters with
			// one '=', which leaves 43 once the padding is stripped.
			if (temp.length() > 43)
			{
				throw new OstpException(OstpError.Error.BAD_REQUEST, "Challenge length is out of range.");
			}
		}
	}

	//Validates message length.
	public static void message(String message) throws OstpException
	{
		// The limits count UTF-16 chars from length(), not encoded bytes.
		if (message != null && message.length() > 65536)
		{
			throw new OstpException(OstpError.Error.BAD_REQUEST, "Message length is out of range.");
		}
	}

	//Validates origin length.
	public static void origin(String origin) throws OstpException
	{
		if (origin != null && origin.length() > 512)
		{
			throw new OstpException(OstpError.Error.BAD_REQUEST, "Origin length is out of range.");
		}
	}

	//Validates user ID length.
	public static void userID(String userID) throws OstpException
	{
		if (userID != null && userID.length() > 100)
		{
			throw new OstpException(OstpError.Error.BAD_REQUEST, "User ID length is out of range.");
		}
	}

}
