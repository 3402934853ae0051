/*
 * Simple XML mapping for a registration response: user ID, machine info, registered tokens and
 * extensions. Each token pairs base info and key registration data with optional extensions. The
 * class-level @Order writes Tokens before MachineInfo, so the field order in the source does not
 * control output order.
 */
package com.garletra.ostp.v011;

import com.garletra.ostp.types.v011.ExtensionsAbstractV011;
import com.garletra.ostp.types.v011.MachineInfoAbstractV011;
import com.garletra.ostp.types.v011.TokenBaseInfoAbstractV011;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name="Reg")
@Order(elements={"UserID","Tokens","MachineInfo","Extensions"})
public class RegistrRespV011 {
	@Element(required=false)
	public String UserID;

	@Element(required=false)
	public MachineInfoAbstractV011 MachineInfo;

	// The list starts empty rather than null, so callers can add tokens directly.
	@ElementList(entry="Token",required=false,empty=false)
	public ArrayList<RegTokenType> Tokens = new ArrayList<RegTokenType>();
	
	@Element(required=false)
	public ExtensionsAbstractV011 Extensions;

	
	@Order(elements={"Info","KeyRegistration","TokenExtensions"})
	public static class RegTokenType {		
		// Info and KeyRegistration start as new objects, so callers can fill their fields without
		// creating them first.
		@Element
		public TokenBaseInfoAbstractV011 Info = new TokenBaseInfoAbstractV011();
		@Element
		public KeyRegistrationType KeyRegistration = new KeyRegistrationType();
		
		// Starts as an empty object rather than null; setting it to null leaves the optional
		// element out.
		@Element(required=false)
		public ExtensionsAbstractV011 TokenExtensions = new ExtensionsAbstractV011();
		
		// Mode, Scheme and KeyRegistrationData are required; EKASuite may be absent.
		@Order(elements={"Mode","Scheme","EKASuite","KeyRegistrationData"})
		public static class KeyRegistrationType {

			@Element
			public String Mode;
			
			@Element
			public String Scheme;
			
			@Element(required=false)
			public String EKASuite;
			
			@Element
			public String KeyRegistrationData;
		}		
	}
}
