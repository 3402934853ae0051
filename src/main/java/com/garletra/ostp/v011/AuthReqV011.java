/*
 * Simple XML mapping for the Auth request body: policy, challenge info, tokens, an optional
 * transaction and extensions. Permissions and SupportedExtensions are held as single
 * space-separated strings and exposed as arrays or lists through get and set helpers. After
 * reading, validate checks UserID through OstpValidate. The nested types model token session keys,
 * combinations of TAIDs and token IDs, and transaction text.
 */
package com.garletra.ostp.v011;

import com.garletra.ostp.OstpValidate;
import com.garletra.ostp.types.OstpException;
import com.garletra.ostp.types.v011.ExtensionsAbstractV011;
import com.garletra.ostp.types.v011.ServerChallengeAbstractV011;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.core.Validate;

@Root(name="Auth")
@Order(elements={"Permissions","Policy","UserID","AuthInfo","Tokens","Transaction","SupportedExtensions", "Extensions"})
public class AuthReqV011 {
	// Kept private so callers go through getPrmissons and setPrmissons, which convert between a
	// list and this space-joined string.
	@Element(required=false)
	private String Permissions; // Note: is replaced by function getPrmissons and setPrmissons
	
	@Element
	public AuthPolicyType Policy;
	
	@Element(required=false)
	public String UserID;
	
	@Element
	public AuthInfoType AuthInfo;
	
	// Optional, so the Tokens wrapper may be absent; the list starts empty rather than null.
	@ElementList(entry="Token",required=false,empty=false)
	public ArrayList<TokenType> Tokens = new ArrayList<TokenType>();	
	
	@Element(required=false)
	public TransactionType Transaction;
	
	@Element(required=false)
	private String SupportedExtensions; // Note: is replaced by function getSupportedExtensions and setSupportedExtensions
	
	@Element(required=false)
	public ExtensionsAbstractV011 Extensions;
	
	// Splits on a single space: "read write" gives ["read", "write"], "a  b" with two spaces gives
	// ["a", "", "b"], and null or "" gives an empty array.
	public String[] getPrmissons() {
		return UtilityMethods.splitStringWithGivenRegex(" ", Permissions);
	}

	public String[] getSupportedExtensions() {
		return UtilityMethods.splitStringWithGivenRegex(" ", SupportedExtensions);
	}
	

	// A null or empty list sets the field to null, so the optional element is left out. Otherwise
	// the entries are joined with single spaces, ["a","b"] giving "a b". Entries are not checked,
	// so one containing a space reads back as two.
	public void setPrmissons(List<String> permissions) {
		this.Permissions = null;
		if (permissions != null && permissions.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String s : permissions) {
				if(sb.length() > 0){ sb.append(" "); }
				sb.append(s);
			}
			this.Permissions = sb.toString();
		}
	}

	// Same joining rule as setPrmissons: null or empty leaves the element out, and ["x","y"] is
	// stored as "x y".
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
	

	// TAID text content plus an optional match attribute; the explicit no-argument constructor
	// lets Simple create it.
	public static class TAID {
		public TAID() {}

		@Text
		public String value;

		@Attribute(required=false)
		public String match;
	}

	@Order(elements={"TokenID","TokenData","SessionKey","Extensions"})
	public static class TokenType {
		@Element
		public String TokenID;
		
		@Element(required=false)
		public String TokenData;
		
		@Element(required=false)
		public SessionKeyType SessionKey;
		
		@Element(required=false)
		public ExtensionsAbstractV011 Extensions;
				
		// All three session key fields are required once a SessionKey element is present.
		@Order(elements={"Suite","SK","ESK"})
		public static class SessionKeyType
		{
			@Element
			public String Suite;
			
			@Element
			public String SK;
			
			@Element
			public String ESK;
		}
	}

	public static class AuthPolicyType {
		/**
		 * Inline, so each Comb element sits directly under Policy.
		 */
		@ElementList(entry="Comb",inline=true)
		public ArrayList<Combination> Combinations = new ArrayList<Combination>();
				
		/**
		 * A combination may list any mix of TAID and TokenID entries; either list can be empty.
		 */
		public static class Combination {
			@ElementList(entry="TAID",inline=true,required=false)
			public ArrayList<TAID> TAIDs = new ArrayList<TAID>();
			
			@ElementList(entry="TokenID",inline=true,required=false)
			public ArrayList<String> TokenIDs = new ArrayList<String>();
		}
	}
	
	@Order(elements={"Challenge","Level","Touch"})
	public static class AuthInfoType
	{
		@Element
		public ServerChallengeAbstractV011 Challenge;
		
		@Element(required=false)
		public String Level;
		
		@Element(required=false)
		public String Touch;
	}
	
	@Order(elements={"Text", "ServerData"})
	public static class TransactionType {		
		@Element
		public String Text;
		
		@Element(required=false)
		public String ServerData;
	}
	
	// Runs after Simple reads the object; an OstpException from the UserID check fails the read.
	@Validate public void validate() throws OstpException { OstpValidate.userID(UserID); }
}
