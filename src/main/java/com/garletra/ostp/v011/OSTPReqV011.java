/*
 * Root OSTPReq envelope: version, server URL and optional server data attributes around one
 * request body.
 */
package com.garletra.ostp.v011;

import com.garletra.ostp.Message;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;
import org.simpleframework.xml.Root;

@Root(name="OSTPReq")
public class OSTPReqV011 extends Message {
	/**
	 * The child element name picks the class: Reg, Dereg or Auth map to their request types.
	 */
	@ElementUnion({
		@Element(name="Reg",type=RegistrReqV011.class),
		@Element(name="Dereg",type=DeregReqV011.class),
		@Element(name="Auth",type=AuthReqV011.class),
	})
	public
	Object Request;
				
	@Attribute // Version
	public String V="0.11";
	
	@Attribute // URL of the server
	public String ServerURL;

	@Attribute(required=false) // Opaque data passed by server
	public String ServerData;
	
	/**
	 * Carries no Simple annotation, so it is not part of the XML.
	 */
	public boolean isRealURL = true;
}
