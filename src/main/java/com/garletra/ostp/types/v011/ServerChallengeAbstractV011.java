/*
 * Simple XML mapping for a server challenge string and its expiration time.
 */
package com.garletra.ostp.types.v011;

import com.garletra.ostp.OstpValidate;
import com.garletra.ostp.types.OstpException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

@Root
public class ServerChallengeAbstractV011 {
	@Element
	public String Challenge;
	
	@Element
	public long ExpirationTime;
	
	/**
	 * Simple calls this during deserialization; an OstpException from the challenge check makes
	 * the read fail.
	 */
	@Validate public void validate() throws OstpException { OstpValidate.challenge(Challenge); }
}
