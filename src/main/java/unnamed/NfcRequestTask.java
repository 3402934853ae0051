package unnamed;

import android.os.AsyncTask;

import com.garletra.android.framework.agent.api.OstpIn;
import com.garletra.android.framework.job.Job;
import com.garletra.android.framework.job.JobTemplate;
import com.garletra.android.framework.service.AppListProcessor;
import com.garletra.android.framework.service.Fido;
import com.garletra.android.framework.service.FidoCore;
import com.garletra.android.framework.service.nfc.NFCProcesActivity;
import com.garletra.android.utils.Logger;
import com.garletra.ostp.CommandType;
import com.garletra.ostp.Message;
import com.garletra.ostp.OstpValidate;
import com.garletra.ostp.XmlRequestParser011;
import com.garletra.ostp.types.OstpError;
import com.garletra.ostp.types.OstpException;
import com.garletra.ostp.v011.AuthReqV011;
import com.garletra.ostp.v011.OSTPReqV011;
import com.garletra.ostp.v011.RegistrReqV011;

/**
 * Runs an OSTP request read over NFC locally, with the server as origin, and hands the OIDP
 * response frame to the activity to push back. The activity then shows the outcome for the
 * request's mode: "Reg", "Auth", "Disabled" or "unsupported".
 */
public class NfcRequestTask extends AsyncTask<String, Void, byte[]> {
    private final NFCProcesActivity activity;

    public NfcRequestTask(NFCProcesActivity activity) {
        this.activity = activity;
    }

    @Override
    protected byte[] doInBackground(String... params) {
        String request = params[0];
        // A frame that failed to parse has already been reported by the activity.
        if (request == null) {
            return null;
        }
        if (!Fido.Instance().isEnabled()) {
            NFCProcesActivity.setMode(activity, "Disabled");
            NFCProcesActivity.setSuccess(activity, false);
            return null;
        }

        String mode = "unsupported";
        try {
            OstpValidate.message(request);
            Message parsed = new XmlRequestParser011().parseRequest(request);
            Object body = ((OSTPReqV011) parsed).Request;
            if (parsed.getCommand() == CommandType.Reg) {
                mode = "Reg";
                NFCProcesActivity.setUserName(activity, ((RegistrReqV011) body).UserID);
            } else if (parsed.getCommand() == CommandType.Auth) {
                mode = "Auth";
                NFCProcesActivity.setUserName(activity, ((AuthReqV011) body).UserID);
            }
        } catch (OstpException e) {
            Logger.e(NFCProcesActivity.getTag(), e);
        }
        NFCProcesActivity.setMode(activity, mode);
        if (!mode.equals("Reg") && !mode.equals("Auth")) {
            NFCProcesActivity.setSuccess(activity, false);
            return null;
        }

        Job job = new JobTemplate(null, null, request, new OstpIn(), AppListProcessor.DORROTRO_PACKAGE);
        int result = new FidoCore().processMessage(job);
        NFCProcesActivity.setSuccess(activity, result == OstpError.Error.SUCCESS.code());

        // Without a response message the peer gets the error text.
        String response = job.getStrResponse();
        if (response == null) {
            response = OstpError.get(result).text();
        }
        return NFCProcesActivity.getResponse(activity, response);
    }

    @Override
    protected void onPostExecute(byte[] response) {
        if (response != null) {
            // The response waits for the next tap; onNdefPushComplete then shows the outcome.
            NFCProcesActivity.setPushMessage(activity, NFCProcesActivity.buildNdefMessage(response));
            NFCProcesActivity.updateView(activity, 0);
        } else if (NFCProcesActivity.getMode(activity) != null) {
            NFCProcesActivity.updateView(activity, 1);
        }
    }
}
