/*
 * Talks to the relying-party and FIDO servers over HTTP. The static setters store base URLs in
 * fields shared by every instance, and each request reads them when it builds its URL, so
 * setFIDOURL and setRPURL must be called first or URLs such as "null/ostp/registration" result.
 * AuthnticationGET and RegisterGET build query strings, go through GETRequest and return the
 * reply's ostpMsg, while the POST helpers wrap an XML payload in JSON through POSTRequest. All
 * calls share the one HttpClient made in the constructor and read bodies with readResponseBody,
 * and a JSON status of "failure" becomes RPClient$ServerFailureException.
 */
package com.garletra.android.framework;

import android.util.Base64;

import com.garletra.android.utils.HttpClientManager;
import com.garletra.android.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The class presents the communication channel between client and RP platform.
 * The client integration code can invoke it to retrieve a list of registered userid or a list of tokens, or perform the actual deregistration. 
 */
public class RPClient {
	/**
	 * JSON keys: ostpMsg carries the protocol message in both directions, and POSTRequest always
	 * sends pnMfacRegID, as an empty string when no ID is given.
	 */
	public static final String OSTP_MSG = "ostpMsg";
	public static final String RESPONSE_URL = "responseURL";
	public static final String PN_SENDER_ID = "pnAndSenderID";
	public static final String PN_MFAC_REG_ID = "pnMfacRegID";

	private static final String TAG=RPClient.class.getSimpleName();
	/**
	 * Static, so one value is shared by every RPClient; each request reads these afresh, so a
	 * change applies from the next call on.
	 */
	private static String rpUrl = null;
	private static String fidoUrl=null;
	private static String serverOrigin=null;
	/**
	 * Created when the class loads, before any URL setter runs; this works because the URLs are
	 * read only when a request is built.
	 */
	private static RPClient instance = new RPClient();

	public static void setRPURL(String url){
		rpUrl = url;
	}
	
	public static void setFIDOURL(String url){
		fidoUrl=url;
	}
	
	public static void setSERVERORIGIN(String url){
		serverOrigin=url;
	}
	
	public static final String getRPURL(){
		return rpUrl;
	}
	
	public static final String getFIDOUR(){
		return fidoUrl;
	}
	
	public static final String getSERVERORIGIN(){
		return serverOrigin;
	}

	public static RPClient getInstance() {
		return instance;
	}

	public final String TAID = "aaid";
	public final String TOKENID = "tokenID";
	public final String DESCRIPTION = "description";
	private final int defaultTimeout = 30000;
	private final int requestTimeout=defaultTimeout;
	
	/**
	 * Shared by all request methods; it stays null when HttpClientManager.getNewHttpClient throws
	 * in the constructor.
	 */
	HttpClient httpClient =null;

	public RPClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				requestTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, requestTimeout);
		try {
			httpClient=HttpClientManager.getNewHttpClient();
		} catch (Exception e) {
		}
	}

	/**
	 * Sends {"pnMfacRegID": id or "", "ostpMsg": declaration + postData} as UTF-8 JSON and parses
	 * the JSON reply. On success it returns isStatusOk true and mUserIdList filled from
	 * userIDsIterator. A "failure" status, an empty or unparsable body or a missing status key
	 * throws ServerFailureException, and an I/O error throws ReadResponseException.
	 */
	public final RPClient$Response POSTRequest(String url, String postData,
			String pnMfacRegId) throws RPClient$ReadResponseException, RPClient$ServerFailureException {
		RPClient$Response postResponse = new RPClient$Response(this);
		Logger.i(TAG, "URL: " + url);
		JSONObject postJSONData = new JSONObject();
		try {
			if (pnMfacRegId != null) {
				postJSONData.put(PN_MFAC_REG_ID, pnMfacRegId);
			} else {
				postJSONData.put(PN_MFAC_REG_ID, "");
			}
			// The XML declaration is prepended here, so postData "<a/>" is sent as "<?xml
			// version='1.0'?><a/>" and should not carry a declaration of its own.
			postJSONData.put(OSTP_MSG,
					"<?xml version='1.0'?>" + postData);
		} catch (JSONException e1) {
			Logger.e(TAG, e1);
			// put throws only for a null key or a non-finite number, so this path is not expected;
			// if taken, nothing is sent and a not-ok response is returned.
			return postResponse;
		}

		String postDataStr = postJSONData.toString();
		Logger.i(TAG, "POST data: " + postDataStr);
		postResponse.isStatusOk = false;
		JSONObject responseJSON = null;
		try {
			StringEntity se = new StringEntity(postDataStr, "UTF-8");
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			final HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(se);

			// The HTTP status code is not inspected; only the JSON body decides success.
			HttpResponse response = httpClient.execute(httpPost);
			String result = null;
			result = readResponseBody(response);
			postResponse.mResponseString = result;
			Logger.i(TAG, "Response: " + result);
			// readResponseBody returns null after its own logged read error, so both a failed read
			// and an empty body count as server failure.
			if (!isNullOrEmpty(postResponse.mResponseString)) {
				responseJSON = new JSONObject(postResponse.mResponseString);
			} else {
				throw new RPClient$ServerFailureException("Response string is empty");
			}
		} catch (IOException e) {
			throw new RPClient$ReadResponseException();
		} catch (JSONException e) {
			throw new RPClient$ServerFailureException(e.toString());
		}

		try {
			// The comparison ignores case, so "FAILURE" also fails, and any other value, e.g.
			// "success", counts as OK.
			if (responseJSON.getString("status")
					.equalsIgnoreCase("failure")) {
				throw new RPClient$ServerFailureException(
						responseJSON.getString("message"));
			}
			postResponse.isStatusOk = true;
			JSONArray uIDsIterator = responseJSON
					.optJSONArray("userIDsIterator");
			// userIDsIterator is optional; when it is absent the list stays empty.
			if (uIDsIterator != null) {
				for (int i = 0; i < uIDsIterator.length(); i++) {
					postResponse.mUserIdList.add(uIDsIterator.getString(i));
				}
			}
		} catch (JSONException e) {
			throw new RPClient$ServerFailureException(e.toString());
		}
		
		return postResponse;
	}
	
	/**
	 * Returns the parsed reply unless its status is "failure" in any case, in which case the
	 * server's message becomes ServerFailureException, as do transport errors and an empty body.
	 * JSONException, from a malformed body or a missing status or message key, escapes unchecked
	 * through sneakyThrow although it is undeclared, which is why AuthnticationGET and RegisterGET
	 * catch it.
	 */
	public final JSONObject GETRequest(String url) throws RPClient$ServerFailureException {
		Logger.i(TAG, "Request: " + url);
		final HttpGet httpGet = new HttpGet(url);
		String result = null;
		JSONObject response = null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			result = readResponseBody(httpResponse);
			Logger.i(TAG, "Response: " + result);
			if (!isNullOrEmpty(result)) {
				response = new JSONObject(result);
			} else {
				throw new RPClient$ServerFailureException("Response string is empty");
			}
		} catch (ClientProtocolException e) {
			throw new RPClient$ServerFailureException(e.toString());
		} catch (IOException e) {
			throw new RPClient$ServerFailureException(e.toString());
		} catch (JSONException e) {
			// malformed payloads reach the caller as they are
			throw sneakyThrow(e);
		}
		try {
			if (response.getString("status").equalsIgnoreCase("failure")) {
				throw new RPClient$ServerFailureException(response.getString("message"));
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
		return response;
	}
	/**
	 * Adds stepup/text, binddata and device parameters, each only when its argument is non-empty,
	 * and returns the reply's ostpMsg. isFirstParameter puts "?" before the first parameter
	 * present and "&" before later ones; e.g. an empty hash, bindData "a b" and tag "t" give
	 * /ostp/authentication?binddata=a+b&device=t.
	 */
	public final String AuthnticationGET(String hash,String bindData,String tag) throws RPClient$ServerFailureException{
		boolean isFirstParameter = true;
		String fullRequest = fidoUrl + "/ostp/authentication";
		if(!isNullOrEmpty(hash)){
			// getBytes uses the platform default charset; URL-safe Base64 needs no escaping except
			// the "=" padding, replaced by hand because encodeParam is not applied. Example: "ab"
			// encodes to "YWI=", sent as "YWI%3D".
			fullRequest += "?stepup=true&text="+ Base64.encodeToString(hash.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP).replaceAll("=", "%3D");
			isFirstParameter = false;
		}
		if (!isNullOrEmpty(bindData)) {
			if (isFirstParameter) {
				fullRequest += "?binddata=" + encodeParam(bindData);
				isFirstParameter = false;
			} else
				fullRequest += "&binddata=" + encodeParam(bindData);
		}
		if (!isNullOrEmpty(tag)) {
			if (isFirstParameter) {
				fullRequest += "?device=" + encodeParam(tag);
			} else
				fullRequest += "&device=" + encodeParam(tag);
		}

		try {
			JSONObject responseJSON = GETRequest(fullRequest);
			// A missing ostpMsg, or a malformed reply passed up by GETRequest, becomes
			// ServerFailureException carrying the JSON error text.
			return responseJSON.get("ostpMsg").toString();
		} catch (JSONException e) {
			throw new RPClient$ServerFailureException("Malformed JSON payload. "+e.toString());
		}
	}
	
	/**
	 * Posts to the authentication endpoint with an empty pnMfacRegID; results and errors are those
	 * of POSTRequest.
	 */
	public final RPClient$Response AuthnticationPOST(String postData) throws RPClient$ReadResponseException, RPClient$ServerFailureException {
		return POSTRequest(String.format("%s/ostp/authentication", fidoUrl),
				postData, null);
	}
	
	/**
	 * Posts to the same authenticator endpoint that Deregister deletes on and Tokens reads, with
	 * an empty pnMfacRegID.
	 */
	public final RPClient$Response RegisterPOST(String postData) throws RPClient$ReadResponseException, RPClient$ServerFailureException {
		return POSTRequest(String.format("%s/ostp/authenticator", fidoUrl),
				postData, null);
	}
	
	/**
	 * Uses the same "?"-then-"&" scheme as AuthnticationGET for userID, accountName, binddata and
	 * device; e.g. only accountName "x" and tag "d" give
	 * /ostp/registration?accountName=x&device=d.
	 */
	public final String RegisterGET(String userID, String accountName,String bindData,String tag) throws RPClient$ServerFailureException {
		boolean isFirstParameter = true;
		String fullRequest = String.format("%s/ostp/registration",
				fidoUrl);
		
		if(!isNullOrEmpty(userID)){
			fullRequest += "?userID="+encodeParam(userID);
			isFirstParameter = false;
		}
		
		if(!isNullOrEmpty(accountName)){
			if(isFirstParameter){
				fullRequest += "?accountName="+encodeParam(accountName);
				isFirstParameter = false;
			}else fullRequest += "&accountName="+encodeParam(accountName);
		}
		
		if (!isNullOrEmpty(bindData)) {
			if (isFirstParameter) {
				fullRequest += "?binddata=" + encodeParam(bindData);
				isFirstParameter = false;
			} else
				fullRequest += "&binddata=" + encodeParam(bindData);
		}
		if (!isNullOrEmpty(tag)) {
			if (isFirstParameter) {
				fullRequest += "?device=" + encodeParam(tag);
			} else
				fullRequest += "&device=" + encodeParam(tag);
		}

		try {
			JSONObject responseJSON = GETRequest(fullRequest);
			return responseJSON.get("ostpMsg").toString();
		} catch (JSONException e) {
			throw new RPClient$ServerFailureException("Malformed JSON payload. "+e.toString());
		}
	}
	
	// Returns the OSTP Deregistration message from the Server
	public final String Deregister(String userID, String tokenID) {

		// Any exception, whether a network error, malformed JSON or a reply without ostpMsg, is
		// logged and yields null; the reply's status is never examined.
		String ostpDeregistrationMessage=null;
		String fullRequest = String.format("%s/ostp/authenticator",
							fidoUrl);
		try {
		String separator;
		if(!isNullOrEmpty(userID)){
			fullRequest += "?userID="+encodeParam(userID);
			// The separator depends on whether userID was added, so a tokenID alone gives
			// /ostp/authenticator?tokenID=...
			separator = "&";
		} else {
			separator = "?";
		}
		
		if(!isNullOrEmpty(tokenID)){
			fullRequest += separator + "tokenID="+encodeParam(tokenID);
		}
	
		Logger.d(TAG,"Deregister Request: "+fullRequest);
	
		HttpDelete requestDelete = new HttpDelete(fullRequest);
		HttpResponse httpResponse = httpClient.execute(requestDelete);
		
        String response = readResponseBody(httpResponse);
        Logger.d(TAG,"Deregister Response: "+response);

        // An empty body passes this check but makes the JSONObject constructor throw, which also
        // ends in null.
        if(response!=null)
		{
			JSONObject responseJSON = new JSONObject(response);
			ostpDeregistrationMessage= responseJSON.get(OSTP_MSG).toString(); 
	
		}
		} catch (Exception e) {
			Logger.e(TAG, String.format("Exception occurs while trying to deregister. Exception is: %s",
					e.getMessage()));
		}
		return ostpDeregistrationMessage;
	}
	
	// Returns a map from aaid, tokenID and description to the lists of those values
	public final HashMap<String, ArrayList<String>> Tokens(String userID) {
		// do/while(false) lets break leave early with ret still null, for an empty body or an
		// empty tokens array. A failure status is rethrown unchecked, although the method declares
		// nothing. Other errors are logged: one thrown before the map exists yields null, and one
		// thrown while reading entries returns the map with no keys.
		HashMap<String, ArrayList<String>> ret = null;

		do {
			try {
				String fullRequest;
				if (isNullOrEmpty(userID)) {
					fullRequest = String.format("%s/ostp/authenticator",
							fidoUrl);
				} else {
					fullRequest = String.format(
							"%s/ostp/authenticator?userID=%s", fidoUrl, encodeParam(userID));
				}
				Logger.d(TAG, "GetTokens Request: " + fullRequest);
				HttpGet requestGet = new HttpGet(fullRequest);
				HttpResponse httpResponse = httpClient.execute(requestGet);
				String response = readResponseBody(httpResponse);
				Logger.d(TAG, "GetTokens Response: " + response);
				if (response == null || response.length() == 0) {
					break;
				}
				JSONObject responseJSON = new JSONObject(response);
				// With assertions disabled these lines do nothing, so ostpMsg is not required;
				// status still is, because the failure check reads it with get, which throws
				// JSONException for a missing key.
				assert responseJSON.get("status") != null;
				assert responseJSON.get("ostpMsg") != null;
				if (responseJSON.get("status").toString()
						.equalsIgnoreCase("failure")) {
					throw new RPClient$ServerFailureException(responseJSON.get("message")
							.toString());
				}
				assert responseJSON.get("tokens") != null;
				// tokens is rendered to text and parsed again, so either a JSON array or a string
				// holding array text is accepted.
				String tokensStr = responseJSON.get("tokens").toString();
				JSONArray tokensJSON = new JSONArray(tokensStr);
				
				if(tokensJSON.length() == 0){
					break;
				}

				ret = new HashMap<String, ArrayList<String>>(
						tokensJSON.length());

				ArrayList<String> aaids = new ArrayList<String>();
				ArrayList<String> tokens = new ArrayList<String>();
				ArrayList<String> descriptions = new ArrayList<String>();
				// Each list takes its field only from entries that have it, so the lists can
				// differ in length and stop lining up by index:
				// [{aaid:A,tokenID:1},{aaid:B,tokenID:2,description:D}] gives aaid [A,B], tokenID
				// [1,2], description [D]. A non-object element throws ClassCastException.
				for (int i = 0; i < tokensJSON.length(); i++) {
					JSONObject aToken = (JSONObject) tokensJSON.get(i);
					if (aToken.has(TAID)) {
						aaids.add(aToken.getString(TAID));
					}
					if (aToken.has(TOKENID)) {
						tokens.add(aToken.getString(TOKENID));
					}
					if (aToken.has(DESCRIPTION)) {
						descriptions.add(aToken.getString(DESCRIPTION));
					}
				}
				ret.put(TAID, aaids);
				ret.put(TOKENID, tokens);
				ret.put(DESCRIPTION, descriptions);
			} catch (RPClient$ServerFailureException e) {
				// Must precede the generic handler, which would otherwise log and swallow it.
				throw sneakyThrow(e);
			} catch (JSONException e) { 
				Logger.e(TAG, e.getMessage());
			} catch(Exception e1){
				Logger.e(TAG, String.format("Exception occurs while trying to get Tokens. Exception is: %s",
						e1.getMessage()));
			}
		} while (false);

		return ret;
	}

	// Read the http response body and convert it into a plain string.
	private static String readResponseBody(HttpResponse response) {
		// Returns null for a null response or any logged read error, including a missing entity,
		// and "" for an empty body. Decoding uses the platform default charset, and readLine drops
		// line breaks, so "a\nb" becomes "ab".
		String result = null;
		if (response == null) {
			return null;
		}
		InputStreamReader instream = null;
		BufferedReader reader = null;
		try {
			instream = new InputStreamReader(response.getEntity().getContent());
			StringBuilder builder = new StringBuilder();
			reader = new BufferedReader(instream);
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			result = builder.toString();
		} catch (Exception e) {
			Logger.e(TAG, String.format("Exception occurs while trying to Converting response to string. Exception is: %s",
					e.getMessage()));
		} finally {
			// Each close has its own try, so a failure closing one stream does not skip the other.
			try {
				if (instream != null) {
					instream.close();
				}
			} catch (IOException e) {
			}
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}

		return result;
	}

	// Provide to serve as null-or-empty checking for string type.
	private static boolean isNullOrEmpty(String string) {
		return string == null || (string.length() == 0);
	}

	// Encodes a value for use as a URL query parameter.
	private static String encodeParam(String value) {
		// Null passes through; callers other than Login check isNullOrEmpty first, and Login's
		// format turns a null userName into "un=null".
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * On HTTP 200 the XML reply is scanned for the first Status element, and only the text "OK"
	 * sets isStatusOk and adds userName to mUserIdList. Any other status code, text or parse error
	 * leaves the flag false. An I/O error is rethrown unchecked as ReadResponseException, although
	 * the method declares none.
	 */
	public final RPClient$Response Login(String userName, String userPassword) {
		RPClient$Response loginResponse = new RPClient$Response(this);
		do {
			try {
				// The credentials go in the form body, out of the URL that servers and proxies log.
				String formBody = String.format(
						"un=%s&pw=%s&xml=true", encodeParam(userName),
						encodeParam(userPassword));
				final HttpPost httpPost = new HttpPost(rpUrl);
				StringEntity form = new StringEntity(formBody, "UTF-8");
				form.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/x-www-form-urlencoded"));
				httpPost.setEntity(form);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				switch (statusCode) {
				case HttpStatus.SC_OK:
					String result = null;
					result = readResponseBody(httpResponse);
					StringReader sr = new StringReader(result);
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					// With namespace awareness, getName returns the local name, so a prefixed
					// element such as x:Status also matches.
					factory.setNamespaceAware(true);
					XmlPullParser parser = factory.newPullParser();
					parser.setInput(sr);
					// This first next() moves off START_DOCUMENT; the loop then advances one event
					// at a time.
					parser.next();
					int eventType = parser.getEventType();

					// Loop through pull events until we reach END_DOCUMENT
					while (eventType != XmlPullParser.END_DOCUMENT) {
						if ((eventType == XmlPullParser.START_TAG)
								&& parser.getName().equals("Status")) {
							// Only the event right after <Status> is checked; for an empty
							// <Status/> it is END_TAG, so scanning resumes from there.
							eventType = parser.next();
							if (eventType == XmlPullParser.TEXT) {
								String statusText = parser.getText();
								// The match is exact and case-sensitive, so "ok" fails.
								if (statusText.equals("OK")) {
									Logger.i(TAG, "Successfully login!");
									loginResponse.isStatusOk = true;
									loginResponse.mUserIdList.add(userName);
								}
								// Leaves the while loop, not the switch; the switch's own break
								// follows the loop.
								break;
							}
						}

						else {
							eventType = parser.next();
						}
					}
					break;
				default:
					Logger.e(TAG, String.format("Can't login. Status Code is: %d",
							statusCode));
					break;
				}
			} catch (IOException e) {
				Logger.e(TAG, e.getMessage());
				throw sneakyThrow(new RPClient$ReadResponseException());
			}
			catch(Exception e1){
				Logger.e(TAG, String.format("Exception occurs while trying to login. Exception is: %s",
						e1.getMessage()));
			}
		} while (false);

		return loginResponse;
	}

	// Rethrows a checked exception from a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at run time, so thrown propagates unchanged while call sites infer T
		// as RuntimeException and need no throws clause. The RuntimeException return type only
		// permits "throw sneakyThrow(e)"; no value is ever returned.
		throw (T) thrown;
	}
}
