/*
 * Runs a scanned QR code through an OSTP exchange as an asynchronous task. onPreExecute reports
 * STATUS_PROCESSING and cancels the notification posted under GcmIntentService.NOTIFICATION_ID.
 * doInBackground checks that Fido is enabled and fetches a JSON object for the code with a GET
 * request. It may request a push registration id, then validates and processes the OSTP message
 * locally and POSTs the response to the returned URL. onPostExecute reports the status field and
 * the returned error (null on success) to the processor's listener.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import com.garletra.android.framework.agent.api.OstpIn;
import com.garletra.android.framework.job.Job;
import com.garletra.android.framework.job.JobTemplate;
import com.garletra.android.framework.service.AppListProcessor;
import com.garletra.android.framework.service.Fido;
import com.garletra.android.framework.service.FidoCore;
import com.garletra.android.framework.service.GcmIntentService;
import com.garletra.android.framework.service.QRProcessor;
import com.garletra.android.utils.CustomAsyncTask;
import com.garletra.android.utils.Logger;
import com.garletra.ostp.OstpValidate;
import com.garletra.ostp.types.OstpError;
import com.garletra.ostp.types.OstpException;

import org.json.JSONException;
import org.json.JSONObject;

public class OstpRequestTask extends CustomAsyncTask
{
	/**
	 * Starts as STATUS_SUCCESS and is changed only on error paths. It is written in doInBackground
	 * and read later in onPostExecute.
	 */
	int status = QRProcessor.STATUS_SUCCESS;
	/**
	 * Holds the processed message; its getStrResponse is the body that gets posted back.
	 */
	Job job;
	final QRProcessor processor;

	public OstpRequestTask(QRProcessor processor)
	{
		this.processor = processor;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute(QRProcessor.getContext(processor));

		// Listeners see STATUS_PROCESSING with a null error before any background work starts.
		QRProcessor.getListener(processor).onQRProcessStatusChanged(QRProcessor.STATUS_PROCESSING, null);

		((NotificationManager) QRProcessor.getContext(processor).getSystemService(Context.NOTIFICATION_SERVICE)).cancel(GcmIntentService.NOTIFICATION_ID);
	}

	@Override
	protected Object doInBackground(Object ... params)
	{
		OstpError.Error errorCode = null;
		Logger.i(OstpRequestTask.class.getSimpleName(), "doInBackground()");

		if(!Fido.Instance().isEnabled())
		{
			Logger.i(QRProcessor.getTag(), "Acme application is disabled");

			// Returns early with SERVICE_UNAVAILABLE, so super.doInBackground is not called on
			// this path.
			status = QRProcessor.STATUS_FIDO_DISABLED;
			errorCode = OstpError.Error.SERVICE_UNAVAILABLE;

			return errorCode;
		}

		final String qrCode = (String) params[0];
		// A null or empty code skips all processing. Status stays STATUS_SUCCESS and the result is null.
		if(qrCode != null && qrCode.length() > 0)
		{
			try
			{
				JSONObject qrObj = QRProcessor.executeGetRequest(processor, qrCode);

				// A null GET result ends the task with FAILURE, again returning before
				// super.doInBackground.
				if(qrObj == null)
				{
					status = OstpError.Error.FAILURE.code();
					errorCode = OstpError.Error.FAILURE;

					return errorCode;
				}

				// If either key is missing, a JSONException follows, which is reported as FAILURE
				// with STATUS_OSTP_ERROR.
				final String msg = qrObj.getString("ostpMsg");
				final String url = qrObj.getString("responseURL");

				// senderID stays empty when the key is absent or JSON null, because isNull is true
				// in both cases. It goes to the POST either way, but getRegId is called only for a
				// non-empty value.
				String senderID = "";
				if(!qrObj.isNull("pnAndSenderID"))
				{
					senderID = qrObj.optString("pnAndSenderID");
					if(senderID.length() != 0)
					{
						QRProcessor.getPushProcessor(processor).getRegId(senderID, null);
					}
				}

				// Any OstpException raised in the try block is caught below. Its error() is
				// reported with STATUS_OSTP_ERROR.
				OstpValidate.message(msg);

				final FidoCore fido = new FidoCore();

				// The job is kept in the field because its response is read for the POST body
				// after processing.
				job = new JobTemplate(null, null, msg, new OstpIn(), AppListProcessor.DORROTRO_PACKAGE);
				int processResult = fido.processMessage(job);
				// Posting happens only after local processing succeeds. A failure at either step
				// sets STATUS_OSTP_ERROR, with the error mapped by OstpError.get.
				if(processResult == OstpError.Error.SUCCESS.code())
				{
					// Example: processing returns SUCCESS and the POST returns some other code c.
					// The listener then gets STATUS_OSTP_ERROR with OstpError.get(c).
					int postResult = QRProcessor.executePostRequest(processor, job.getStrResponse(), url, senderID);
					if(postResult != OstpError.Error.SUCCESS.code())
					{
						status = QRProcessor.STATUS_OSTP_ERROR;
						errorCode = OstpError.get(postResult);
					}
					else
					{
						errorCode = null;
					}
				}
				else
				{
					status = QRProcessor.STATUS_OSTP_ERROR;
					errorCode = OstpError.get(processResult);
				}

			}
			catch(OstpException ex)
			{
				Logger.e(QRProcessor.getTag(), "OSTP request length is incorrect.");
				status = QRProcessor.STATUS_OSTP_ERROR;
				errorCode = ex.error();
			}
			catch(JSONException ex)
			{
				Logger.e(QRProcessor.getTag(), ex.toString());
				status = QRProcessor.STATUS_OSTP_ERROR;
				errorCode = OstpError.Error.FAILURE;
			}
		}
		// Reached on the success path, on both caught exceptions and when the code is null or
		// empty. The two early returns above skip it.
		super.doInBackground(params);
		return errorCode;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);

		// The cast holds because every return in doInBackground yields an OstpError.Error or null.
		OstpError.Error errorCode = (OstpError.Error) result;

		QRProcessor.getListener(processor).onQRProcessStatusChanged(status, errorCode);
	}

}
