/*
 * Base AsyncTask that can show a non-cancelable progress dialog while it runs and keeps its own
 * status and cancel flag. Callers invoke the onPreExecute(Context) overload themselves to store
 * the context and show the dialog, then start the task with executeAsync. onPostExecute and
 * onCancelled mark the task finished and dismiss the dialog. doInBackground here only logs and
 * returns null.
 */
package com.garletra.android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

public class CustomAsyncTask extends AsyncTask<Object, Void, Object> {

    static final String _TAG = CustomAsyncTask.class.getName();

    /**
     * Set to RUNNING only when onPreExecute receives a non-null context, and to FINISHED on
     * completion or cancellation; it stays null until one of these happens.
     */
    protected Status mStatus;
    protected Context mContext = null;
    private ProgressDialog mDialog = null;
    protected String mDialogString = null;
    protected boolean mIsCancelled = false;
    /**
     * When false, no dialog is created in onPreExecute and none is dismissed at the end.
     */
    protected boolean useProgress = true;

    public Status status() {
        return mStatus;
    }

    public void onPreExecute(Context aContext) {
        Logger.i(_TAG, "onPreExecute(aContext = " + aContext + ")");

        if (aContext != null) {
            mContext = aContext;
            if (useProgress) {
                mDialog = new ProgressDialog(mContext) {
                    @Override
                    public void onBackPressed() {
                        super.onBackPressed();
                    }
                };
                // Non-cancelable, so the Back key does not close the dialog while the task runs.
                mDialog.setCancelable(false);
                if (mDialogString == null) {
                    // The default message is the string resource named please_wait, looked up by
                    // name in the context's package.
                    mDialog.setMessage(mContext.getString(getResourceId("please_wait", "string")));
                } else {
                    mDialog.setMessage(mDialogString);
                }
                mDialog.show();
            }
            mStatus = Status.RUNNING;
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        Logger.i(_TAG, "doInBackground");
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        Logger.i(_TAG, "onPostExecute()");
        mStatus = Status.FINISHED;
        if (useProgress) {
            DestroyProgressDialog();
        }
    }

    @Override
    protected void onCancelled() {
        Logger.i(_TAG, "onCancelled()");
        mStatus = Status.FINISHED;
        mIsCancelled = true;
        if (useProgress) {
            DestroyProgressDialog();
        }
    }

    private void DestroyProgressDialog() {
        if (mDialog != null) {
            try {
                // Dismissing can throw IllegalArgumentException when the dialog's window is no
                // longer attached, for example after its activity is gone.
                mDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                // ignored
            }
            // Clearing the field makes any later dismiss call do nothing.
            mDialog = null;
        }
    }

    private int getResourceId(String aWhat, String aType) {
        // getIdentifier returns 0 when no such resource exists, and getString(0) then throws.
        int res = mContext.getResources().getIdentifier(aWhat, aType, mContext.getPackageName());
        Logger.i(_TAG, "get resource " + aType + "." + aWhat + " from package " + mContext.getPackageName() + ": " + res);
        return res;
    }

    public void executeAsync(Object... params) {
        // On API 11 and later, plain execute runs tasks one at a time, so the thread pool executor
        // is used to let them run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            // only works in API LEVEL 11+
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            execute(params);
    }
}
