/*
 * Shows the Samsung fingerprint SDK's own identify dialog and reports the outcome to the caller
 * waiting on the base class's shared lock. onCreate checks that the custom dialog is supported and
 * picks a title from the screen type. It then calls startUIoperation, which either starts identify
 * through startIdentifyImpl or registers a finger first. The SDK then calls back into
 * onFinished(int), which maps the SDK status to a result code and passes it on through
 * NotifyCaller.
 */
package com.garletra.android.sample.tm.fpSamsung;

import android.os.Bundle;

import com.garletra.android.utils.Logger;

public class SamsungCustomNativeUIActivity extends SamsungUIActivityBase {
    private static final String TAG = SamsungCustomNativeUIActivity.class.getName();
    private String headerText = "";
    public static final int CUSTOM_DIALOG_NOT_SUPPORTED = 10;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.i(TAG, "onCreate");

        // Feature 2: customized fingerprint dialog support.
        if ((mFingerprint != null) && !(mSpass.isFeatureEnabled(2)) ) {
            NotifyCaller(CUSTOM_DIALOG_NOT_SUPPORTED, null);
            return;
        }

        Logger.i(TAG, "currentUIType -" + currentUIType);
        switch (currentUIType) {
            case UI_ID_CREATEPIN:
                headerText = getString(R.string.fpsamsung_main_reg);
                break;
            case UI_ID_PIN:
                headerText = getString(R.string.fpsamsung_main_auth);
                break;
            case UI_ID_TRANS:
                // transText has already been turned from HTML into plain text by the base class,
                // so "Pay 10" gives "Pay 10, " followed by the fpsamsung_main_trans string.
                headerText = transText + ", " + getString(R.string.fpsamsung_main_trans);
                break;
            default:
                break;
        }
        startUIoperation();
    }

    /**
     * The application implements the IdentifyListener.onFinished(int) callback function.
     * This function will be invoked when the identify action is finished.
     */
    public void onFinished(int eventStatus){
        // Cleared first so that a later startIdentify can run again, and so that
        // cancelIdentifyOperation skips cancelIdentify on a session that has ended.
        hasStartedIdentify = false;

        Logger.i(TAG, "IdentifyListener.onFinished( status=" + eventStatus + ")");

        switch(eventStatus){
            case 0:
                // Identification succeeded
                Thread callerThread = new Thread() {
                    public void run() {
                        // Ignore all events once we are cancelled.
                        if (!mIsCanceled) {
                            NotifyCaller(0, null);
                        }
                    }
                };
                callerThread.start();
                break;

            // Statuses 4, 8 and 13 become CANCELED; any other non-zero status becomes
            // NO_MORE_ATTEMPTS.
            case 4:
            case 8:
            case 13:
                NotifyCaller(CANCELED, null);
                break;
            case 7:
            case 12:
            case 16:
                NotifyCaller(NO_MORE_ATTEMPTS, null);
                break;
            default:
                NotifyCaller(NO_MORE_ATTEMPTS, null);
                break;
        }
    }

    /**
     *  The application implements the IdentifyListener.onReady() callback function.
     *  This function will be invoked when the identify action is ready.
     */
    public void onReady() {
    }

    public boolean startIdentifyImpl() {
        Logger.i(TAG, "startIdentify");

        boolean startResult;
        if (mFingerprint != null) {
            mFingerprint.setCanceledOnTouchOutside(true);
            mFingerprint.setDialogBgTransparency(0);
            mFingerprint.setDialogTitle(headerText, -1);
            mFingerprint.setDialogIcon("fpsamsung_fido_ico_native");
            // Passing this as the listener routes the result to onFinished(int); returning true
            // only means the dialog was requested.
            mFingerprint.startIdentifyWithDialog(this, this, false);
            Logger.i(TAG, "Fingerprint.startIdentifyWithDialog got called.");
            startResult = true;
        } else {
            startResult = false;
            Logger.e(TAG, "Fingerprint.startIdentifyWithDialog didn't get called because mFingerprint is null");
        }
        return startResult;
    }
}
