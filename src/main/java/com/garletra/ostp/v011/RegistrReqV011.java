/*
 * Maps the "Reg" element of an OSTP registration request for Simple XML, with its children written
 * in the fixed @Order sequence. Lists separated by spaces are stored as plain strings and split by
 * getters only when asked for. After the fields are filled, the @Validate hook checks UserID
 * through OstpValidate and can reject the request with an OstpException.
 */
package com.garletra.ostp.v011;

import com.garletra.ostp.OstpValidate;
import com.garletra.ostp.types.OstpException;
import com.garletra.ostp.types.v011.ExtensionsAbstractV011;
import com.garletra.ostp.types.v011.ServerChallengeAbstractV011;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

@Root(name="Reg")
@Order(elements={"Permissions","Policy","UserID","AccountName","RegInfo","SupportedExtensions","Extensions"})
public class RegistrReqV011 {
	@Element(required=false)
	private String Permissions; // Note: is replaced by function getPrmissons

	@Element
	public RegPolicyType Policy;

	@Element(required=false)
	public String UserID;

	@Element(required=false)
	public String AccountName;

	@Element
	public RegInfoType RegInfo;

	@Element(required=false)
	private String SupportedExtensions; // Note: is replaced by function getSupportedExtensions

	@Element(required=false)
	public ExtensionsAbstractV011 Extensions;

	// Splits the stored string on single spaces; an absent Permissions gives an empty array.
	public String[] getPrmissons() {
		return UtilityMethods.splitStringWithGivenRegex(" ", Permissions);
	}

	// Splits SupportedExtensions in the same way that getPrmissons splits Permissions.
	public String[] getSupportedExtensions() {
		return UtilityMethods.splitStringWithGivenRegex(" ", SupportedExtensions);
	}

	/**
	 * Accepted lists the TAIDs the server takes, Registered the TokenIDs it already holds.
	 */
	@Order(elements={"Accepted","Registered","MatchPolicy"})
	public static class RegPolicyType {
		// A new object starts with an empty Accepted list, while Registered stays null until it is
		// set.
		@ElementList(entry="TAID",required=false)
		public ArrayList<String> Accepted = new ArrayList<String>();

		@ElementList(entry="TokenID",required=false)
		public ArrayList<String> Registered;

		// "ANY" is the value a new object holds until MatchPolicy is set.
		@Element(required=false)
		public String MatchPolicy = "ANY";
	}

	@Order(elements={"Challenge","PreferredSuites"})
	public static class RegInfoType {
		@Element
		public ServerChallengeAbstractV011 Challenge;

		@Element
		public PreferredSuitesType PreferredSuites;

		/**
		 * Both lists are space-separated, like Permissions.
		 */
		@Order(elements={"Modes","AuthSuites"})
		public static class PreferredSuitesType {
			// Modes is required, while AuthSuites may be absent.
			@Element
			private String Modes;

			@Element(required=false)
			private String AuthSuites;

			public String[] getModes() {
				return UtilityMethods.splitStringWithGivenRegex(" ", Modes);
			}

			public String[] getAuthSuites() {
				return UtilityMethods.splitStringWithGivenRegex(" ", AuthSuites);
			}
		}
	}

	// Runs once Simple has filled the fields, so a UserID that OstpValidate rejects makes the read
	// throw instead of reaching callers.
	@Validate public void validate() throws OstpException { OstpValidate.userID(UserID); }
}
