/*
 * Derives host-based strings from URL text using java.net.URL, returning null on null input or a
 * malformed URL.
 */
package com.garletra.android.utils;

import java.net.MalformedURLException;
import java.net.URL;

public class URLHelper {

	private static final String TAG = URLHelper.class.getSimpleName();

	public static String getDomainName(String url) {
		String retVal = null;
		try {
			if (null != url) {
				URL uri = new URL(url);
				retVal = uri.getHost();
				if (retVal.startsWith("www.")) {
					retVal = retVal.substring(4);
				}
			}
		} catch (Exception ex) {
			Logger.e(TAG, "Exception (" + ex.getMessage() + ")");
		}
		return retVal;
	}

	public static String getLogoPath(String rpUrl, String logoUri) {
		String retVal = null;
		if (null != rpUrl) {
			// Plain concatenation with no separator added; a null logoUri appends the text "null".
			retVal = rpUrl + logoUri;
		}
		return retVal;
	}

	/***
	 * To get url in normalized form: <protocol>://<Host>:port/path
	 *
	 * @param url
	 * @return
	 */
	public static String normalizeURL(String url) {

		String retVal = null;
		try {
			if (null != url) {
				URL uri = new URL(url);
				retVal = uri.getProtocol() + "://" + uri.getHost();
				if (uri.getPort() != -1) {
					retVal += ":" + uri.getPort();
				}
				if (uri.getPath() != null || uri.getPath().length() != 0) {
					retVal += uri.getPath();
				}
			}
		} catch (MalformedURLException ex) {
			Logger.e(TAG, "MalformedURLException ( " + ex.getMessage() + " )");
		}

		return retVal;
	}
}
