/*
 * Handles an OIDP exchange over NFC: when an NDEF_DISCOVERED intent arrives, the first record
 * payload of the first NDEF message is parsed into an OIDP request string and handed to
 * NfcRequestTask on its own single-thread executor. Other classes drive the activity through the
 * static accessors, which take the activity as an argument to set mode, user name, success flag
 * and the push message, and to build a response. createNdefMessage offers pushMessage to Android
 * Beam, and when the push completes updateView switches to the message screen. onCreate must have
 * bound the views and registered the adapter callbacks before the handler runs, and pushMessage
 * survives recreation through the saved instance state.
 */
package com.garletra.android.framework.service.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garletra.android.framework.service.Fido;
import com.garletra.android.framework.ui.CustomAlertDialogTextView;
import com.garletra.android.utils.Logger;
import com.garletra.oidp.Oidp;
import com.garletra.oidp.OidpException;
import com.garletra.oidp.OidpOperType;
import com.dorrotro.mfac.service.resources.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.NfcRequestTask;

public class NFCProcesActivity extends Activity implements
        NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback, View.OnClickListener  {

    /**
     * Log tag for every message here, also exposed through getTag.
     */
    static final String TAG = NFCProcesActivity.class.getSimpleName();

    /**
     * Key checked with Fido.Instance().isOn in onCreate; when that returns false the activity
     * finishes without loading its layout.
     */
    public static final String SWITCH_NFC = "nfc";
    private NfcAdapter mNfcAdapter;
    private RelativeLayout tapLayout, messageLayout;
    private ImageView messageIcon;
    private TextView headerView;
    private TextView message1View;
    private TextView message2View;
    private Button cancelButton;
    private Button closeButton;
    /**
     * Reply returned from createNdefMessage; while null nothing is offered for push. Saved under
     * "PUSH_MSG" so a recreated activity can offer it again.
     */
    private NdefMessage pushMessage;
    private String userName;
    /**
     * Compared against "Reg", "Auth", "Disabled" and "unsupported" in updateView, which calls
     * mode.equals, so mode must be set before updateView runs.
     */
    private String mode;
    private boolean success = false;
    /**
     * parseRequest replaces this with a fresh instance for each request, and buildResponse then
     * modifies whichever instance that last parse created.
     */
    private Oidp mOidp = new Oidp();

    /**
     * Record type of the MIME-media record built by buildNdefMessage.
     */
    public static final String MIME_TYPE_STRING = "application/x-com.dorrotro.oidp";

    /**
     * Bundle passed to onCreate; onNewIntent clears it so a saved push message cannot block a
     * newly delivered request.
     */
    Bundle savedState;

    /**
     * Built in a field initializer, so the handler is bound to the looper of the thread that
     * constructs the activity, and handleMessage runs there. Every message is handled the same way
     * whatever its what value; both onCreate and onNewIntent send 0.
     */
    private final Handler mHandler = new Handler()
    {
        @Override
        public final void handleMessage(Message msg)
        {
            Logger.i(TAG,"NDEF message received");
            // A push message restored from saved state means the request was already processed, so
            // the block below is skipped.
            NdefMessage ndefMessage = savedState == null ? null
                    : (NdefMessage) savedState.getParcelable("PUSH_MSG");

            pushMessage = ndefMessage;

            //If there's not push message from previous saved instance,
            // then it's probably a new OSTP request
            if (pushMessage == null)
            {
                byte[] request = getNdefPayload(NFCProcesActivity.this);
                Logger.i(TAG, "NfcAgent - handleMessage( Retrieve a request from intent and start processing activity. )");
                if (request == null) {
                    Logger.e(TAG, "request is null");
                }
                else
                {
                    Logger.i(TAG, "processRequest()");

                    // If parsing throws, ostpRequest is null and an error dialog is shown; the
                    // task below is still started with that null value.
                    String ostpRequest = parseRequest(request);
                    Logger.i(TAG, "processRequest received OSTP request :" + ostpRequest);
                    // A new executor is created for each request, so requests never share a worker
                    // thread.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    NfcRequestTask processor = new NfcRequestTask(NFCProcesActivity.this);
                    processor.executeOnExecutor(executor, ostpRequest);
                    // The thread ends once the task has run.
                    executor.shutdown();
                }
            }
        }
    };

    public static String getTag()
    {
        return TAG;
    }

    /**
     * Each static setter stores the value on the given activity and returns that same value.
     */
    public static boolean setSuccess(NFCProcesActivity activity, boolean success)
    {
        activity.success = success;
        return success;
    }

    public static String setUserName(NFCProcesActivity activity, String userName)
    {
        activity.userName = userName;
        return userName;
    }

    public static String setMode(NFCProcesActivity activity, String mode)
    {
        activity.mode = mode;
        return mode;
    }

    public static NdefMessage setPushMessage(NFCProcesActivity activity, NdefMessage message)
    {
        activity.pushMessage = message;
        return message;
    }

    public static NdefMessage getPushMessage(NFCProcesActivity activity)
    {
        return activity.pushMessage;
    }

    /**
     * Returns null when the OIDP message cannot be built, in which case an error dialog has
     * already been shown.
     */
    public static byte[] getResponse(NFCProcesActivity activity, String response)
    {
        return activity.buildResponse(response);
    }

    public static String getMode(NFCProcesActivity activity)
    {
        return activity.mode;
    }

    /**
     * viewIndex 0 shows the tap screen, 1 shows the message screen, and any other value only
     * updates the header. The header reads the setup title only when mode is "Reg" and the
     * multifactor title otherwise.
     */
    public static void updateView(NFCProcesActivity activity, int viewIndex){

        if (activity.mode.equals("Reg")){
            activity.headerView.setText(activity.getString(R.string.auth_setup));
        }else{
            activity.headerView.setText(activity.getString(R.string.multiactor_auth));
        }

        switch (viewIndex)
        {
            case 0:
                Logger.i(TAG, "view swiched to tap screen");
                activity.tapLayout.setVisibility(View.VISIBLE);
                activity.messageLayout.setVisibility(View.GONE);
                break;

            case 1:

                Logger.i(TAG, "view swiched to message screen");

                // Branches are chosen from mode and success together. For example, "Reg" with
                // success true shows the ok icon, while "Disabled" with success true matches none
                // of them and leaves the earlier icon and texts in place.
                if (activity.mode.equals("Reg")  && activity.success){

                    activity.messageIcon.setImageResource(R.drawable.ok);
                    activity.message1View.setText(activity.getString(R.string.nfc_reg_succes_m1));
                    activity.message2View.setText(activity.getString(R.string.nfc_reg_succes_m2));

                }else if (activity.mode.equals("Reg")  && !activity.success){

                    activity.messageIcon.setImageResource(R.drawable.info);
                    activity.message1View.setText(activity.getString(R.string.nfc_reg_error_m1));
                    activity.message2View.setText(activity.getString(R.string.nfc_reg_error_m2));

                }else if (activity.mode.equals("Auth") && !activity.success) {

                    activity.messageIcon.setImageResource(R.drawable.info);
                    activity.message1View.setText(activity.getString(R.string.nfc_auth_error_m1));
                    // With a null userName the second text keeps whatever it held before.
                    if (activity.userName != null){
                        // Both format strings take userName as their argument, and their results
                        // are joined into one text.
                        activity.message2View.setText(String.format(activity.getString(R.string.nfc_auth_error_m2), activity.userName) + String.format(activity.getString(R.string.nfc_auth_error_m3), activity.userName));
                    }

                }else if (activity.mode.equals("Disabled") && !activity.success){

                    activity.messageIcon.setImageResource(R.drawable.info);
                    activity.message1View.setText(activity.getString(R.string.nfc_dis_error_m1));
                    activity.message2View.setText(activity.getString(R.string.nfc_dis_error_m2));

                }else if (activity.mode.equals("unsupported")  && !activity.success)
                {
                    activity.messageIcon.setImageResource(R.drawable.info);
                    activity.message1View.setText(activity.getString(R.string.nfc_unsupp_error_m1));
                    activity.message2View.setText(activity.getString(R.string.nfc_dis_error_m2));

                }else if (activity.mode.equals("Auth") && activity.success){

                    // The activity finishes here, yet the layout visibility below is still
                    // switched.
                    activity.finish();
                }

                activity.messageLayout.setVisibility(View.VISIBLE);
                activity.tapLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean nfcIsOn = Fido.Instance().isOn(SWITCH_NFC);
        if (!nfcIsOn)
        {
            Logger.i(TAG,"NFC is disabled from examplecorp");
            finish();
        }
        else
        {
            setContentView(R.layout.nfc);

            tapLayout = (RelativeLayout) findViewById(R.id.lyt_tap);
            messageLayout = (RelativeLayout) findViewById(R.id.lyt_message);
            messageIcon = (ImageView) findViewById(R.id.iv_messageicon);
            headerView = (TextView) findViewById(R.id.headerTitle);
            message1View = (TextView) findViewById(R.id.tv_message1);
            message2View = (TextView) findViewById(R.id.tv_message2);
            cancelButton = (Button) findViewById(R.id.bt_cancel);
            closeButton = (Button) findViewById(R.id.bt_close);

            cancelButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);

            savedState = savedInstanceState;

            // Check for available NFC Adapter
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

            // Register callback
            mNfcAdapter.setNdefPushMessageCallback(this, this);
            mNfcAdapter.setOnNdefPushCompleteCallback(this, this);



            // Only an NDEF_DISCOVERED launch starts processing; any other launch just shows the
            // layout.
            String action = getIntent().getAction();
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
            {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Logger.i(TAG, "onSaveInstanceState");

        // Nothing is written when no reply exists yet, so the handler will process the intent
        // again after recreation.
        if (pushMessage != null)
        {
            outState.putParcelable("PUSH_MSG", pushMessage);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Logger.i(TAG, "onNewIntent: " + intent);
        String action = intent.getAction();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
        {
            // The new intent must be set before the handler runs, because getNdefPayload reads the
            // payload from getIntent(). A new request no longer restores the saved push message.
            setIntent(intent);
            savedState = null;
            mHandler.sendEmptyMessage(0);
        }

    }

    @Override
    public void onNdefPushComplete(NfcEvent event) {

        // updateView changes views, so the update is posted to the UI thread rather than run in
        // this callback.
        Logger.i(TAG,"onNdefPushComplete");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateView(NFCProcesActivity.this, 1);
            }
        });
    }


    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        // Returns null until a reply has been set, which leaves nothing to push.
        return pushMessage ;
    }


    /**
     * Pressing OK finishes the activity, so any parse or build error ends the exchange.
     */
    private void showErrorDialog(String error)

    {

        CustomAlertDialogTextView textView = new CustomAlertDialogTextView(this);
        textView.setText(error);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(textView);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.show();
    }

    public static NdefMessage buildNdefMessage(byte[] payload)
    {

        // Logging reads payload.length, so payload must not be null.
        Logger.i(TAG,"NfcAgent - buildNdefMessage( payload.length = " + payload.length + " )");

        // Builds a single record with TNF 2 (MIME media), the MIME string as its type, an empty
        // ID, and the given payload.
        NdefRecord record = new NdefRecord(
                (short) 2,
                MIME_TYPE_STRING.getBytes(),
                new byte[0],
                payload);

        NdefMessage message = new NdefMessage(new NdefRecord[] { record });
        return message;
    }

    private byte[] buildResponse(String response) {
        Logger.i(TAG, "buildOIDPResponse OSTP responce to send :" + response);

        byte[] da = null;

        mOidp.mHeaderPart.Compression = 0;
        // The same Oidp object is marked as a response and given the response text as its data
        // before it is serialized.
        mOidp.mMessagePart.setOt(OidpOperType.Response);
        mOidp.mMessagePart.da = response;

        try {
            da = mOidp.buildOidpMessage();
        } catch (OidpException e) {
            Logger.e(TAG, "buildOIDPResponse(" + e.getMessage() + ")");
            // On failure the dialog is shown and null is returned to the caller.
            showErrorDialog("OIDP response building faild.");
        }
        return da;
    }

    /**
     * Returns the decoded request text, or null after showing an error dialog when parsing throws.
     */
    private String parseRequest(byte[] oidpRequest) {
        Logger.i(TAG, "getOSTPMessage()");

        String message = null;
        mOidp = new Oidp();
        try {
            message = mOidp.parseOidpMessage(oidpRequest);
        } catch (OidpException e) {
            Logger.e(TAG, "getOSTPMessage(" + e.getMessage() + ")");
            showErrorDialog("OIDP request parsing faild.");
        }

        return message;
    }

    /**
     * Reads from activity.getIntent(), so onNewIntent must call setIntent first. For example, an
     * intent carrying two messages with three records each yields the payload of record 0 in
     * message 0, and the rest are ignored.
     */
    static byte[] getNdefPayload(NFCProcesActivity activity) {

        Logger.i(TAG,"getNdefPayload");
        Intent dataFromIntent = activity.getIntent();
        String action = dataFromIntent.getAction();

        Logger.i(TAG, "getNdefPayload( intent = " + dataFromIntent + " )");
        Logger.i(TAG, "getNdefPayload( action = " + action + " )");

        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
        {
            Logger.i(TAG, "getNdefPayload( ACTION_NDEF_DISCOVERED )");

            Parcelable[] arr = dataFromIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            // A missing or empty message array gives null, which the handler logs and then
            // ignores.
            if (arr == null || arr.length == 0)
            {
                return null;
            }
            Logger.i(TAG,String.format("getNdefPayload(dataFromIntent.length = %d", arr.length));

            // Assumes the first parcelable is an NdefMessage; the cast fails otherwise.
            NdefRecord[] ndfRecords = ((NdefMessage) arr[0]).getRecords();

            if (ndfRecords == null || ndfRecords.length == 0)
            {
                return null;
            }
            Logger.i(TAG,String.format("getNdefPayload( ndfRecords.length = %d)", ndfRecords.length));

            byte[] data = ndfRecords[0].getPayload();

            Logger.i(TAG,String.format("getNdefPayload( payload.length = %d)", data.length));

            return data;
        }

        return null;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Cancel and close both simply finish the activity.
        if (id == R.id.bt_cancel) {
            finish();
        } else if (id == R.id.bt_close) {
            finish();
        }
    }
}
