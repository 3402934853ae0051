/*
 * Splits a string by a regex, returning an empty array when either argument is null or empty.
 */
package com.garletra.ostp.v011;

public class UtilityMethods {

	static String[] splitStringWithGivenRegex(String regex, String str){
		if (regex == null || regex.length() == 0 || str == null || str.length() == 0) {
			return new String[0];
		}
		return str.split(regex);
	}
}
