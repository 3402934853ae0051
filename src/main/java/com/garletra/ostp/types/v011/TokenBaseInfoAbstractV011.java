/*
 * Simple XML mapping describing one token. TokenID, TAID, AuthFactor and Install are required; the
 * rest are optional.
 */
package com.garletra.ostp.types.v011;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@Order(elements={"Vendor","VendorURL","TokenID","TAID","AuthFactor","Install","SecType","SecDisplay"})
public class TokenBaseInfoAbstractV011 {
	@Element(required=false)
	public String Vendor;
	
	@Element(required=false)
	public String VendorURL;
	
	@Element public String TokenID;
	
	@Element public String TAID;
	
	@Element public String AuthFactor;
	
	@Element public String Install;
	
	@Element(required=false)
	public String SecType;
	
	// As a primitive, SecDisplay is false when the element is missing and is never null on output.
	@Element(required=false)
	public boolean SecDisplay;
	
}
