package com.garletra.android.sample.tm.fpSamsung;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.garletra.android.utils.CancelProcessor;
import com.garletra.android.utils.IActivityCancelable;
import com.garletra.android.utils.Logger;
import com.garletra.android.utils.SharedObject;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.fido.SpassFingerprintFIDO;

/**
 * Base for fingerprint UI activities. The caller waits on a SharedObject whose ID comes in the
 * "LOCK" extra. Subclasses supply startIdentifyImpl and onFinished(int).
 */
public abstract class SamsungUIActivityBase extends Activity implements Handler.Callback, IActivityCancelable, SpassFingerprint.IdentifyListener, SpassFingerprint.RegisterListener  {
    private static final String TAG = SamsungUIActivityBase.class.getName();

    public static final String UI_ID = "UI";
    public static final String SERVER_CHALLENGE = "SERVER_CHALLENGE";
    public static final String BUTTON_TEXT = "BUTTON_TEXT";
    public static final String IS_BUTTON_PRESENT = "IS_BUTTON_PRESENT";
    public static final String TRANS_TEXT = "TRANS_TEXT";
    public static final String LOGO_PATH = "LOGO_PATH";
    public static final String DOMAIN_NAME = "DOMAIN_NAME";

    // Start identify operation
    protected static final int HANDLER_OP_START_IDENTIFY = 1;
    protected static final int HANDLER_OP_ON_READY = 2;
    protected static final int HANDLER_OP_ON_STARTED = 3;

    public static final int MAX_FAILED_ATTEMPTS = 5;

    // Display UI parameters
    public static final int UI_ID_CREATEPIN = 1;
    public static final int UI_ID_PIN = 2;
    public static final int UI_ID_TRANS = 3;

    /**
     * Used when the UI extra is absent; onCreate can turn UI_ID_PIN into UI_ID_TRANS.
     */
    protected int currentUIType = UI_ID_CREATEPIN;

    protected boolean mIsCanceled = false;

    /**
     * Guards against starting identify twice; it is true only while a started identify has not
     * finished or been cancelled.
     */
    protected boolean hasStartedIdentify;
    protected String transText = null;

    // Activity result
    public static final int NO_MORE_ATTEMPTS    = 14;
    public static final int PROCESS_FIDO_ERROR  = 13;
    public static final int CANCELED            = 16;
    public static final int LINK_CLICKED        = 12;
    public static final int CHANGE_TOKEN        = 15;

    protected SpassFingerprint mFingerprint;
    protected SpassFingerprintFIDO vFingerprint;
    protected com.samsung.android.sdk.pass.Spass mSpass;

    /** Lock object shared with the calling thread; receives the result. */
    private SharedObject mLock;

    /**
     * Passes the result to the waiting caller and finishes the activity.
     * @param result - result code
     * @param data - result data, may be null
     */
    public void NotifyCaller(Integer result, String data) {
        Logger.i(TAG, "NotifyCaller (result=" + result + ", data=" + data + ")");
        if (mLock != null) {
            synchronized (mLock) {
                // A null data becomes "", so the waiter never reads a null object. Object and
                // result are both set inside the lock before notify wakes it.
                mLock.setObject(data == null ? "" : data);
                mLock.setResult(result);
                mLock.notify();
            }
        } else {
            Logger.e(TAG, "mLock in NotifyCaller is null. Unexpected change on mLock object.");
        }

        // Runs even when mLock is null, so the activity always closes once it has a result.
        finish();
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.i(TAG, "onCreate");

        // 0 means no lock was passed; nothing below runs and mFingerprint, vFingerprint and mSpass
        // stay null.
        int lock = getIntent().getIntExtra("LOCK", 0);

        Logger.i(TAG, "onCreate (lock = " + lock+ ")");
        if (lock != 0) {
            // Get the Lock object from its ID
            mLock = (SharedObject) SharedObject.getLock(lock);
            if (mLock == null) {
                Logger.e(TAG, "onCreate Lock object doesn't exist");
                finish();
                return;
            }
            mLock.setActivity(this);

            currentUIType = getIntent().getIntExtra(UI_ID, UI_ID_CREATEPIN);
            // A PIN request that carries TRANS_TEXT becomes a transaction request.
            if(currentUIType ==  UI_ID_PIN){
                transText = getIntent().getStringExtra(TRANS_TEXT);
                if(transText != null){
                    currentUIType = UI_ID_TRANS;
                    // Each paragraph becomes a line break, and the HTML is then reduced to plain
                    // text. For example, "<p>A</p><p>B</p>" becomes "<br>A<br>B", which renders as
                    // "A" and "B" on separate lines.
                    transText = transText.replace("<p>", "<br>");
                    transText = transText.replace("</p>", "");
                    transText = Html.fromHtml(transText).toString();
                }
            }
            // Errors are only logged. Any field after the one whose constructor threw stays null;
            // if SpassFingerprint fails, all three stay null.
            try {
                mFingerprint = new SpassFingerprint(this);
                vFingerprint = new SpassFingerprintFIDO(this);
                mSpass = new Spass();
                mSpass.initialize(this);
            }
            catch (java.lang.UnsatisfiedLinkError exception) {
                Logger.i(TAG, "UnsatisfiedLinkError");
            }
            catch (Exception e) {
                Logger.i(TAG, "Unknown exception");
            }
        }
    }

    protected void startUIoperation() {
        if (mFingerprint.hasRegisteredFinger()) {
            startIdentify();
        } else {
            // With no enrolled finger, enrollment runs first; RegisterListener.onFinished() then
            // continues the flow.
            mFingerprint.registerFinger(this, this);
        }
    }


    /**
     * Starts the identify action unless it has already been started.
     */
    public void startIdentify() {
        if (!hasStartedIdentify) {
            // The start result is stored, so a failed start leaves the flag false and can be
            // retried.
            hasStartedIdentify = startIdentifyImpl();
        } else {
            Logger.w(TAG, "Fingerprint.startIdentify didn't get called because identify action has started.");
        }
    }

    /**
     *  The application implements the IdentifyListener.onReady() callback function.
     *  This function will be invoked when the identify action is ready.
    */
    public void onReady() {
        Logger.i(TAG, "IdentifyListener.onReady()");
    }

    /**
     *  The application implements the IdentifyListener.onStarted() callback function.
     *  This function will be invoked when the identify action is started and ready for fingerprint recognition.
    */
    public void onStarted() {
        Logger.i(TAG, "IdentifyListener.onStarted()");
    }

    /**
     *  The application implements the IdentifyListener.onFinished(int) callback function.
     *  This function will be invoked when the identify action is finished.
    */
    public abstract void onFinished(int eventStatus);

    /**
     * The application implements the RegisterListener.onFinished() callback function.
     * This function will be invoked when the register action is finished.
     */
    public void onFinished() {
        Logger.i(TAG, "RegisterListener.onFinished");

        // Checked again because the user may leave enrollment without adding a finger.
        if (mFingerprint.hasRegisteredFinger()) {
            startIdentify();
        } else {
            NotifyCaller(CANCELED, null);
        }
    }

    public void onActivityCancelled() {
        cancelOperation();
    }

    /** Cancels screen operation. */
    protected void cancelOperation() {
        Logger.i(TAG, "cancelOperation");
        cancelIdentifyOperation();
        NotifyCaller(CANCELED, null);
    }

    /** Cancel identify operation */
    protected void cancelIdentifyOperation() {
        Logger.i(TAG, "cancelIdentifyOperation");
        // Set before cancelling so the success thread in onFinished(int) drops its result.
        mIsCanceled = true;
        if (mFingerprint != null) {
            if (hasStartedIdentify) {
                Logger.i(TAG, "Fingerprint.cancelIdentify got called.");
                try {
                    mFingerprint.cancelIdentify();
                }
                catch (IllegalArgumentException e) {
                    Logger.e(TAG, e.toString());
                }
                hasStartedIdentify = false;
            } else {
                Logger.i(TAG, "Fingerprint.cancelIdentify didn't get called because identify action has not started.");
            }
        } else {
            Logger.e(TAG, "Fingerprint.cancelIdentify didn't get called because mFingerprint is null");
        }
    }

    /** Processing messages from UI thread */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_OP_START_IDENTIFY:
                startIdentify();
                break;
            default:
                break;
        }
        // Every message counts as handled, including unknown codes.
        return true;
    }

    /**
     * This function calls fingerprint function to identify registered finger.
     * @return true in the case startIdentify was successfully started, false in any other case.
     */
    public abstract boolean startIdentifyImpl();

    @Override
    protected void onPause() {
        Logger.i(TAG, "onPause( isFinishing=" + isFinishing());
        // When finishing, NotifyCaller has already run, since it calls finish(). Otherwise,
        // leaving the screen counts as a cancel, and the caller is told exactly once.
        if (!isFinishing()) {
            // Stops a running identify too, so no sensor session outlives the screen.
            cancelIdentifyOperation();
            // Paused without finishing: report cancellation to the caller
            NotifyCaller(CANCELED, null);
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // -1 means no caller thread is tracked, so no cancel registration is made.
        int callerThread = getIntent().getIntExtra("CALLER_THREAD", -1);

        if (callerThread != -1) {
            // The caller cancelled before this activity started.
            if (CancelProcessor.isCanceled(callerThread)) {
                onActivityCancelled();
            } else {
                CancelProcessor.setStartedActivity(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity is deregistered only when it is finishing, so a stopped activity that is
        // still alive stays registered.
        if (isFinishing()) {
            CancelProcessor.removeStartedActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        Logger.i(TAG, "onBackPressed");
        cancelOperation();
    }

}
