package com.garletra.android.framework.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.garletra.android.utils.HttpClientManager;
import com.garletra.android.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import unnamed.MultipartUploadEntity;

/**
 * LogSender class sends the logs to the customer server
 *
 */
public class LogsSender
{
    /**
     * Outcome of an upload.
     */
    public enum Status
    {
        SUCCESS,
        SERVER_ERROR,
        GENERIC_ERROR
    }

    /**
     * Log tag.
     */
    private static final String tag = LogsSender.class.getSimpleName();
    /**
     * Server url for uploading logs
     */
    private static String uploadUrl = null;
    /**
     * Android OS application context.
     */
    private Context context;

    /**
     * Creates a new instance of LogsSender class.
     * @param context
     *            Application context.
     * @param url
     *            Server url to dump logs.
     * @throws BindException
     *            If no network connection is available.
     */

    public LogsSender(Context context, String url) throws BindException
    {
    	
        // Connectivity is checked through the Fido application context, not the context argument.
        // The argument is stored only when a network is connected, and getAppVersion uses it
        // later.
        Fido fido = Fido.Instance();
        Context appcontext = fido.getApplicationContext();
        ConnectivityManager cManager;
        NetworkInfo nInfo;
        cManager = (ConnectivityManager) appcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        nInfo = cManager.getActiveNetworkInfo();

        // Processing only if network is available
        if (nInfo != null && nInfo != null && (nInfo.isConnected() == true))
        {
            this.context = context;
            // uploadUrl is static, so creating any LogsSender changes the upload target for every
            // instance.
            uploadUrl = url;

        }
        else
        {
        	// No instance exists after this, so callers read BindException as "no connected active
        	// network".
        	throw new BindException();
        }
    }

    /**
     * Uploads file to the server with supplied URL.
     * @param fileName
     *            File name.
     * @param fileInputStream
     *            Input stream with file data.
     * @return Status code of operation.
     */
    private static Status uploadLogs(String fileName, InputStream fileInputStream)
    {
        Status status = Status.SUCCESS;

        try
        {
        	MultipartUploadEntity multipartEntity = new MultipartUploadEntity();

            multipartEntity.addPart("Logs", fileName, fileInputStream);

            Logger.d(tag, "Upload " + multipartEntity.getContentLength() +
                    " bytes of log data to " + uploadUrl);

            HttpPost postMessage = new HttpPost(uploadUrl);
            postMessage.setEntity(multipartEntity);

            // Wait maximum 8 seconds for connection.
            // Wait 16 seconds to upload data.
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 8000);
            HttpConnectionParams.setSoTimeout(params, 16000);

            HttpClient httpClient = HttpClientManager.getNewHttpClient(params);

            // The response is not inspected. SUCCESS is returned whenever execute does not throw,
            // whatever the HTTP status.
            httpClient.execute(postMessage);
        }
        catch (ConnectTimeoutException c)
        {
        	// The two specific catches must stay before the Exception catch. Connect timeouts and
        	// refused connections report SERVER_ERROR; any other failure reports GENERIC_ERROR.
        	status = Status.SERVER_ERROR;
            Logger.e(tag, c);
        }
        catch (HttpHostConnectException h)
        {
        	status = Status.SERVER_ERROR;
            Logger.e(tag, h);
        }
        catch (Exception e)
        {
        	status = Status.GENERIC_ERROR;
            Logger.e(tag, e);
        }
        return status;
    }

    /**
     * Sends input stream to the server.
     *
     * @param logFilename
     *            Name of file with log data.
     * @param applicationPackage
     *            Package name written to the log header.
     * @param fileContent
     *            Log data.
     * @return Status of operation.
     */
    public Status sendLogBytes(String logFilename,final String applicationPackage, byte[] fileContent)
    {
        // A new formatter is made on each call. The time zone is forced to GMT, so the header date
        // does not follow the device zone.
        final DateFormat dateFormat = DateFormat.getDateTimeInstance();
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));

        String dateLine = "Date : " + dateFormat.format(new Date()) + "\n";
        String ipAddressLine = "IP Address : " + getIpAddress() + "\n";
        String clientVersionLine = "Client Version : " + getAppVersion() + "\n";
        String osLine = "OS : " + Build.VERSION.RELEASE + "\n";
        String device = Build.MODEL +  " - " + Build.MANUFACTURER;
        String deviceLine = "Device : " + device + "\n";
        String applicationPackageName = "Package : " + applicationPackage + "\n\n";
        // The header ends with a blank line that separates it from the log data.
        byte[] headBytes = (dateLine + ipAddressLine + clientVersionLine + osLine + deviceLine + applicationPackageName).getBytes();

        // For example, a 150-byte header and 1000 bytes of log give a 1150-byte buffer, with the
        // log starting at offset 150. A null fileContent throws NullPointerException here.
        byte[] newFileContent = new byte[headBytes.length + fileContent.length];

        System.arraycopy(headBytes, 0, newFileContent, 0, headBytes.length);
        System.arraycopy(fileContent, 0, newFileContent,headBytes.length, fileContent.length);

        return uploadLogs(logFilename, new ByteArrayInputStream(newFileContent));
    }

    /**
     * Gets IP Address for logs
     * @return first non-loopback address, or <b>null</b> if none is found.
     */
    private static String getIpAddress()
    {
        // Returns the first non-loopback address of any interface, which may be IPv6. Returns null
        // if there is none or the enumeration fails.
        String ipAddrStr = null;
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        ipAddrStr = inetAddress.getHostAddress().toString();
                        return ipAddrStr;
                    }
                }
            }
        }
        catch (SocketException e)
        {
            Logger.e(tag, "getIpAddress error" + e.getMessage());
        }
        return ipAddrStr;
    }

    /**
     * Gets current application version
     * @return version name, or "unknown" if it cannot be read.
     */
	private String getAppVersion()
	{   
		// context is set whenever construction succeeded. The returned version name may still be
		// null.
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		String version = "unknown";
		try
		{
			info = manager.getPackageInfo(context.getPackageName(), 0);
			version=info.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {}
		return version;
	  }

	public static String getTag()
	{
		return tag;
	}
}
