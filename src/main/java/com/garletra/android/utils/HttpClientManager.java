/*
 * Builds Apache HTTP clients. The no-argument form sets a 3000 ms connect timeout and a 1000 ms
 * read timeout, and the other form uses whatever parameters the caller passes.
 */
package com.garletra.android.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientManager {
	public static HttpClient getNewHttpClient() {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        // A read that waits more than one second for data throws SocketTimeoutException.
        HttpConnectionParams.setSoTimeout(httpParams, 1000);
        return getNewHttpClient(httpParams);
	}
	
	public static DefaultHttpClient getNewHttpClient(HttpParams aParams) {
		return new DefaultHttpClient(aParams);
	}
}
