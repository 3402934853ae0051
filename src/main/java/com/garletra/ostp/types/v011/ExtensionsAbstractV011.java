/*
 * Simple XML mapping for a list of extensions, each an ID and Data string pair.
 */
package com.garletra.ostp.types.v011;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
public class ExtensionsAbstractV011 {		
	/**
	 * Inline, so each Extension element sits directly under the parent element with no wrapper
	 * element.
	 */
	@ElementList(entry="Extension", inline=true)
	public ArrayList<Extension> extensions = new ArrayList<Extension>();
	
	@Order(elements={"ID","Data"})
	public static class Extension {
		@Element public String ID;
		@Element public String Data;		
	}
}
