/*
 * Simple XML mapping for a deregistration request listing the token IDs to remove, with an
 * optional user ID and extensions. SupportedExtensions is kept as a space-separated string and
 * converted by the get and set helpers. After reading, validate checks UserID.
 */
package com.garletra.ostp.v011;

import com.garletra.ostp.OstpValidate;
import com.garletra.ostp.types.OstpException;
import com.garletra.ostp.types.v011.ExtensionsAbstractV011;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

@Root(name="Dereg")
@Order(elements={"UserID","TokenID","Extensions"})
public class DeregReqV011 {
	
	@Element(required=false)
	public String UserID;
	
	// Inline, so TokenID elements sit directly under Dereg; an empty list means no IDs were sent.
	@ElementList(entry="TokenID",inline=true,required=false) // ID of registered token to be removed
	public ArrayList<String> TokenIDs = new ArrayList<String>();
	
	@Element(required=false)
	private String SupportedExtensions; // Note: is replaced by function getSupportedExtensions and setSupportedExtensions
	
	@Element(required=false)
	public ExtensionsAbstractV011 Extensions;
	
	// "e1 e2" gives ["e1", "e2"]; a null or empty field gives an empty array.
	public String[] getSupportedExtensions() {
		return UtilityMethods.splitStringWithGivenRegex(" ", SupportedExtensions);
	}
	
	// A null or empty list clears the field so the element is omitted; otherwise the entries are
	// joined with single spaces.
	public void setSupportedExtensions(List<String> supportedExtensions) {
		this.SupportedExtensions = null;
		if (supportedExtensions != null && supportedExtensions.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String s : supportedExtensions) {
				if(sb.length() > 0){ sb.append(" "); }
				sb.append(s);			}
			this.SupportedExtensions = sb.toString();
		}
	}	
	
	// Simple runs this after reading; an invalid UserID raises OstpException and the read fails.
	@Validate public void validate() throws OstpException {
		OstpValidate.userID(UserID);
	}
}
