/*
 * Runs a log upload as a CustomAsyncTask. doInBackground sends LoggerFile's log file to the server
 * that MainActivity provides, and onPostExecute turns the result into a toast. A BindException
 * counts as no network and yields null.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.garletra.android.framework.service.LogsSender;
import com.garletra.android.framework.ui.MainActivity;
import com.garletra.android.utils.CustomAsyncTask;
import com.garletra.android.utils.Logger;
import com.garletra.android.utils.LoggerFile;
import com.dorrotro.mfac.service.resources.R;

import java.net.BindException;

/**
 * Uploads the log file to MainActivity.getUploadServer() and tells the outcome.
 */
public class LogUploadTask extends CustomAsyncTask {
    private final Activity activity;

    public LogUploadTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Hands the activity to the base class's own onPreExecute.
        super.onPreExecute(activity);
    }

    /**
     * Returns the upload's LogsSender.Status, or null without a network.
     */
    @Override
    protected Object doInBackground(Object... params) {
        String packageName = activity.getPackageName();
        try {
            LogsSender sender = new LogsSender(activity, MainActivity.getUploadServer());
            // The file is sent under the package name plus ".log", and the package name is passed
            // as well.
            return sender.sendLogBytes(packageName + ".log", packageName, LoggerFile.getLogFile());
        } catch (BindException e) {
            Logger.e(MainActivity.getLogTag(), "No network for log upload");
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The base class handles the result first; the toast follows.
        super.onPostExecute(result);
        int message;
        // Null means no network. Any Status other than SUCCESS or SERVER_ERROR gets the general
        // failure text.
        if (result == null) {
            message = R.string.log_upload_no_network;
        } else if (result == LogsSender.Status.SUCCESS) {
            message = R.string.log_upload_success;
        } else if (result == LogsSender.Status.SERVER_ERROR) {
            message = R.string.log_upload_server_error;
        } else {
            message = R.string.log_upload_failed;
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
