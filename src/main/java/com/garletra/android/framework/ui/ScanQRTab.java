/*
 * Lets the user scan a QR code with an external scanner app and forwards the scanned text for
 * processing. A button click fires the scan intent, and the scanner's answer comes back to
 * onActivityResult. That method starts PushNotActivity with the text under
 * PushNotificationProcessor.PUSH_MSG, launched from the hosting activity, so the outcome of
 * processing reaches that activity rather than this fragment.
 */
package com.garletra.android.framework.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garletra.android.framework.service.PushNotificationProcessor;
import com.garletra.android.utils.Logger;
import com.dorrotro.mfac.service.resources.R;

/**
 * QR capture screen: a barcode-scanner app reads the code, and its text is processed in
 * PushNotActivity, whose result MainActivity receives.
 */
public class ScanQRTab extends Fragment
{
    protected static final String TAG = ScanQRTab.class.getSimpleName();

    /**
     * The scanner app's intent and its result extra.
     */
    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    public static final String SCAN_RESULT = "SCAN_RESULT";
    static final int SCAN_REQUEST = 1;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no container there is nothing to attach to, so no view is inflated and null is
        // returned.
        View view = container == null ? null : layoutInflater.inflate(R.layout.scan_qr_tab, container, false);
        if (view != null)
        {
            view.findViewById(R.id.bt_scan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent scan = new Intent(SCAN_ACTION);
                    scan.putExtra("SCAN_MODE", "QR_CODE_MODE");
                    try {
                        // Started from the fragment so the answer, tagged SCAN_REQUEST, comes back
                        // to this fragment's onActivityResult.
                        startActivityForResult(scan, SCAN_REQUEST);
                    } catch (ActivityNotFoundException e) {
                        // Thrown when no installed app handles SCAN_ACTION; the user gets a short
                        // toast instead.
                        Logger.w(TAG, "No barcode scanner installed");
                        Toast.makeText(v.getContext(), R.string.msg_no_scanner, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and answers for other request codes are ignored.
        if (requestCode == SCAN_REQUEST && resultCode == Activity.RESULT_OK && data != null)
        {
            Intent process = new Intent(getActivity(), PushNotActivity.class);
            process.putExtra(PushNotificationProcessor.PUSH_MSG, data.getStringExtra(SCAN_RESULT));
            getActivity().startActivityForResult(process, MainActivity.REQUEST_CODE);
        }
    }
}
