/*
 * Maps the Dereg response, which carries only one optional attribute.
 */
package com.garletra.ostp.v011;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="Dereg")
public class DeregRespV011 {
	@Attribute(required=false) public String dummy = null;
}
