package com.garletra.android.framework.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.garletra.android.framework.RPClient;
import com.garletra.android.framework.RPClient$ReadResponseException;
import com.garletra.android.framework.RPClient$Response;
import com.garletra.android.framework.RPClient$ServerFailureException;
import com.garletra.android.framework.types.JsonObjectAdapter;
import com.garletra.android.utils.Logger;
import com.garletra.ostp.types.OstpError;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import unnamed.OstpRequestTask;

/**
 * Checks the network, parses the QR JSON and hands its "u" value to OstpRequestTask. The task
 * calls back through the static accessors below.
 */
public class QRProcessor implements RegistrationIdListener {
	/**
	 * The QR payload must be a JSON object with a "u" key.
	 */
	static public class MessageJson {
		// Field name is the JSON key.
		@Expose
		String u;
	}

	/**
	 * Status code.
	 */
	/**
	 * QR code is processed successfully.
	 */
	public static final int STATUS_SUCCESS = 0;
	/**
	 * Invalid QR code.
	 */
	public static final int STATUS_INVALID_QR = 1;
	/**
	 * Invalid OSTP error.
	 */
	public static final int STATUS_OSTP_ERROR = 2;
	/**
	 * QR processing in progress.
	 */
	public static final int STATUS_PROCESSING = 3;
	/**
	 * Timed out operation.
	 */
	public static final int STATUS_TIMEOUT = 4;
	/**
	 * Network is not available.
	 */
	public static final int STATUS_NETWORK_NOT_AVAILABLE = 5;
	/**
	 * Fido is disabled.
	 */
	public static final int STATUS_FIDO_DISABLED = 6;

	private static final String tag = QRProcessor.class.getSimpleName();
	/**
	 * Android context.
	 */
	private Context context;

	private RPClient client;

	private IQRProcessingListener listener;

	private PushNotificationProcessor pushProcessor = null;

	private String requestData = null;
	private String requestUrl = null;

	private boolean regIdSent = false;

	// Accessors used by the request task.
	public static int executePostRequest(final QRProcessor processor, final String data,
			final String urlString, final String senderId) {
		return processor.postRequest(data, urlString, senderId);
	}

	public static Context getContext(final QRProcessor processor) {
		return processor.context;
	}

	public static JSONObject executeGetRequest(final QRProcessor processor, final String urlString) {
		return processor.sendGetRequest(urlString);
	}

	public static IQRProcessingListener getListener(final QRProcessor processor) {
		return processor.listener;
	}

	public static PushNotificationProcessor getPushProcessor(final QRProcessor processor) {
		return processor.pushProcessor;
	}

	/**
	 * Performs QR processing.
	 * 
	 * @param context
	 *            Android context.
	 * @param messageJson
	 *            QR code content.
	 * @param listener
	 *            Implementation of IQRProcessingListener listener.
	 */
	public void processMessage(final Context context, final String messageJson,
			final IQRProcessingListener listener) {
		// context and listener are replaced on every call, so one processor handles one QR at a
		// time.
		this.context = context;
		this.listener = listener;

		// Checking if Network is available or not
		ConnectivityManager cManager;
		NetworkInfo nInfo;
		cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		nInfo = cManager.getActiveNetworkInfo();

		// Processing only if network is available
		if (nInfo != null && nInfo.isConnected()) {

			// Every invalid QR path reports STATUS_INVALID_QR with null data instead of throwing.
			if (messageJson == null || messageJson.length() == 0) {
				this.listener.onQRProcessStatusChanged(STATUS_INVALID_QR, null);
			} else {
				MessageJson parsedObject = null;

				try {
					parsedObject = JsonObjectAdapter.GsonBuilder().create()
							.fromJson(messageJson, MessageJson.class);
				} catch (final JsonParseException e) {
					Logger.e(tag, e);
				}
				// A parse failure or a JSON null both arrive here as null.
				if (parsedObject == null) {
					this.listener
							.onQRProcessStatusChanged(STATUS_INVALID_QR, null);
				} else {
					if (parsedObject.u == null) {
						this.listener.onQRProcessStatusChanged(STATUS_INVALID_QR,
								null);
					} else {

						// Must be set before the task starts, because postRequest calls getRegId
						// on it.
						pushProcessor = new PushNotificationProcessor(this.context);
						final OstpRequestTask task = new OstpRequestTask(this);
						task.executeAsync(parsedObject.u);
					}
				}
			}
		} else {
			this.listener.onQRProcessStatusChanged(STATUS_NETWORK_NOT_AVAILABLE,
					null);
		}
	}

	/**
	 * Performs GET request to supplied url.
	 * 
	 * @param urlString
	 *            URL string.
	 * @return JSON object in case of success or <b>null</b> in case of failure.
	 */
	private JSONObject sendGetRequest(final String urlString) {
		JSONObject obj = null;
		if (urlString != null) {
			String urlWithQueryString = urlString;
			String encodedModel = getEncodedModel();
			// Appended with "&", so urlString must already contain a query. For example, "a?b=1"
			// with model "Pixel 7" becomes "a?b=1&deviceType=Android&deviceInfo=Pixel+7".
			urlWithQueryString += "&deviceType=Android&deviceInfo="
					+ encodedModel;
			try {
				if (client == null) {
					// The client is created lazily and shared by GET and POST requests.
					client = new RPClient();
				}
				obj = client.GETRequest(urlWithQueryString);
			} catch (final RPClient$ServerFailureException e) {
				Logger.e(tag, e);
			}
		}
		return obj;
	}

	/**
	 * Encodes device model for sending to server
	 * 
	 * @return URL-encoded device model, or "Android_Device" if encoding fails.
	 */
	private static String getEncodedModel() {
		String model = null;
		model = "Android_Device";
		String encodedModel = null;
		try {
			encodedModel = URLEncoder.encode(Build.MODEL, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Logger.e(tag, e);
			// The fixed model name is used only when UTF-8 encoding is unsupported.
			encodedModel = model;
		}
		return encodedModel;
	}

	/**
	 * Performs POST request to supplied url.
	 * 
	 * @param data
	 *            Data to be sent.
	 * @param urlString
	 *            URL string.
	 * @param senderId
	 *            GCM sender id.
	 * @return 0 in case of success or another value in case of failure.
	 */
	private int postRequest(final String data, final String urlString, String senderId) {
		int result = OstpError.Error.FAILURE.code();
		RPClient$Response res = null;
		// Kept so that onRegIdReceived can repost the same data once a token arrives.
		requestData = data;
		requestUrl = urlString;

		if (urlString != null) {
			try {
				if (client == null) {
					client = new RPClient();
				}
				String token = null;
				if (senderId != null && senderId.length() > 0)
				{
					// May return null and start background registration with this object as
					// listener.
					token = pushProcessor.getRegId(senderId, this);
				}
				if (token != null) {
					res = client.POSTRequest(urlString, data, token);
					// Set only when a token went out with a POST. Otherwise onRegIdReceived reposts
					// with the token that the background registration delivers.
					regIdSent = true;
				} else {
					res = client.POSTRequest(urlString, data, null);
				}

			} catch (final RPClient$ReadResponseException e) {
				Logger.e(tag, e);
			} catch (final RPClient$ServerFailureException e) {
				Logger.e(tag, e);
			}
		}

		// SUCCESS requires a response with an OK status. Exceptions leave the result at FAILURE.
		if (res != null && res.isStatusOk) {
			result = OstpError.Error.SUCCESS.code();
		}

		return result;
	}

	public static String getTag() {
		return tag;
	}


	@Override
	public void onRegIdReceived(final String regId)
	{
		// Runs on the push handler's thread, the main thread, so the repost goes out on a thread of
		// its own. The reply is ignored and errors are only logged.
		if (!regIdSent && regId != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try
					{
						client.POSTRequest(requestUrl, requestData, regId);
					} catch (final RPClient$ReadResponseException e) {
						Logger.i(tag, e.toString());
					} catch (final RPClient$ServerFailureException e) {
						Logger.i(tag, e.toString());
					}
				}
			}).start();
		}
	}
}
