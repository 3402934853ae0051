/*
 * Simple XML mapping for machine details: optional OEM and OS model data, optional vendor and
 * version info, and a list of token descriptions.
 */
package com.garletra.ostp.types.v011;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
public class MachineInfoAbstractV011 {	
	
	public static class OEMInfoType
	{
		@Order(elements={"OEM", "OS"})
		public static class MachineModelType {
			@Element
			public String OEM;

			@Element
			public String OS;		
		}
		
		@Order(elements={"Vendor", "Version"})
		public static class OSTPInfoType
		{
			@Element
			public String Vendor;

			@Element
			public String Version;
		}
		/**
		 * Both parts of OEMInfo are optional, so either may be null after reading.
		 */
		@Element(required=false)
		public MachineModelType MachineModel;

		@Element(required=false)
		public OSTPInfoType OSTPInfo;		
	}
		
	@Element(required=false)
	public OEMInfoType OEMInfo; 

	/**
	 * Not inline, so the Token entries are wrapped in an OSTPTokens element; the list starts empty
	 * rather than null.
	 */
	@ElementList(entry="Token",required=false)
	public ArrayList<TokenBaseInfoAbstractV011> OSTPTokens = new ArrayList<TokenBaseInfoAbstractV011>();
}
