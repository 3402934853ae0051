/*
 * Outcome codes, each pairing a numeric code with display text read through code() and text().
 */
package com.garletra.oidp;

public enum OidpError  
{
	
	SUCCESS(new OidpErrorValue(0, "Success")),
	FAILURE(new OidpErrorValue(1, "Failure"));

	private OidpErrorValue mErrorValue;

	private OidpError(OidpErrorValue value)
	{
		mErrorValue = value;
	}

	public final int code()
	{
		return mErrorValue.mCode;
	}

	public final String text()
	{
		return mErrorValue.mName;
	}

}
