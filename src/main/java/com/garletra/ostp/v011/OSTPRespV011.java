/*
 * Root OSTPResp envelope in the declared namespace, holding one Reg, Auth or Dereg response body.
 * It also has version and server data attributes and an integer status that is kept outside the
 * XML.
 */
package com.garletra.ostp.v011;

import com.garletra.ostp.Message;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference="http://www.fidoalliance.org/schemas/fido#")
@Root(name="OSTPResp")
public class OSTPRespV011 extends Message {
	/**
	 * The element name decides which response class is instantiated into Response.
	 */
	@ElementUnion({
		@Element(name="Reg",type=RegistrRespV011.class),		
		@Element(name="Auth",type=AuthRespV011.class),
		@Element(name="Dereg",type=DeregRespV011.class),
	})
	public
	Object Response;
					
	@Attribute // Version
	public String V="0.11";

	@Attribute(required=false) // Opaque data passed by server
	public String ServerData;
	
	/**
	 * Not annotated, so it is never read from or written to XML; it stays 0 until setStatus is
	 * called.
	 */
	private int mStatusInt = 0; // Int form of status
	public int getStatusInt() { return mStatusInt; }
	public void setStatus(int newStatus) { mStatusInt=newStatus; }
}
