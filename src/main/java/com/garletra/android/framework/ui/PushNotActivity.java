/*
 * Shows the result of a pushed message in a small dialog. The image and text come either
 * ready-made from the intent extras, or from QRProcessor, which gets the "push_msg" extra and
 * reports a status back. onQRProcessStatusChanged maps each status to an icon and a message. The
 * close button returns RESULT_OK only when the shown text is the success message. The result
 * panel's margins are set by orientation at creation and on each configuration change.
 */
package com.garletra.android.framework.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garletra.android.framework.service.IQRProcessingListener;
import com.garletra.android.framework.service.QRProcessor;
import com.garletra.android.utils.Logger;
import com.garletra.ostp.types.OstpError;
import com.dorrotro.mfac.service.resources.R;

public class PushNotActivity extends Activity implements IQRProcessingListener {
	private static final String TAG = PushNotActivity.class.getSimpleName();

	private Button closeButton;
	TextView resultTextView;
	ImageView resultImageView;
	private String resultText;
    private int resultImageRes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notification_dialog);
		// 0 means no image was passed; if either the image or the text is missing, the message
		// goes through QRProcessor instead.
		resultImageRes = getIntent().getIntExtra("ivResultImage", 0);
		resultText = getIntent().getStringExtra("tvResultText");

		resultTextView = (TextView) findViewById(R.id.tv_resulttext_not);
		resultImageView = (ImageView) findViewById(R.id.iv_resultimage_not);
		closeButton = (Button) findViewById(R.id.qr_bt_close_not);

		if (resultImageRes != 0 && resultText != null) {
	        resultImageView.setImageResource(resultImageRes);
	        resultTextView.setText(resultText);
		} else {
			String pushMessage = getIntent().getStringExtra("push_msg");
			QRProcessor procQR = new QRProcessor();
			// This activity is the listener, so QRProcessor reports its status through
			// onQRProcessStatusChanged.
			procQR.processMessage(this, pushMessage, this);
		}

		updateLayoutMargins();

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close button was pressed
				if (resultTextView.getText().toString().equalsIgnoreCase(getString(R.string.msg_qr_success))) {
					setResult(Activity.RESULT_OK);
				} else {
					setResult(Activity.RESULT_CANCELED);
				}
				finish();
			}
		});
	}

	@Override
	public void onQRProcessStatusChanged(int state, OstpError.Error error) {
		RelativeLayout lytResultNotification = (RelativeLayout) findViewById(R.id.lyt_result_not);
		lytResultNotification.setVisibility(View.VISIBLE);
		resultImageView.setVisibility(View.VISIBLE);
		switch (state) {
		case QRProcessor.STATUS_SUCCESS: // processed successfully
			resultImageView.setImageResource(R.drawable.ok);
			resultTextView.setText(getString(R.string.msg_qr_success));
			break;
		case QRProcessor.STATUS_PROCESSING: // push notification shown
			// Invisible rather than gone, so the image still takes its space and the text keeps
			// its position while processing.
			resultImageView.setVisibility(View.INVISIBLE);
			resultTextView.setText(getString(R.string.msg_push_notification));
			break;
		case QRProcessor.STATUS_INVALID_QR: // invalid data
			resultImageView.setImageResource(R.drawable.info);
			resultTextView.setText(getString(R.string.msg_qr_invalid));
			break;
		case QRProcessor.STATUS_OSTP_ERROR: // OSTP error
			resultImageView.setImageResource(R.drawable.info);
			// Stays empty when no error object is given, so the text view is cleared.
			String resError = "";
			if (error != null) {
				switch (error) {
				case NO_MATCH:
					resError = getString(R.string.msg_ostp_no_match);
					break;
				default:
					Logger.e(TAG,"OSTP Error-" + error.text());
					// An error with its own text shows that text; one with empty text falls back
					// to the generic OSTP message.
					if (!error.text().equals("")) resError = error.text();
					else resError = getString(R.string.msg_qr_ostp_error);
					break;
				}
			}
        	resultTextView.setText(resError);
			break;
		default:
			resultImageView.setImageResource(R.drawable.info);
			resultTextView.setText(getString(R.string.msg_qr_ostp_error));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateLayoutMargins();
	}

	private void updateLayoutMargins() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.lyt_result_not);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rl.getLayoutParams();

		int iOrientation = getResources().getConfiguration().orientation;
		// Margins are given in dp and scaled by density; for example, at density 2.0 portrait gets
		// a 200 px top margin and a 60 px bottom margin.
		float fScale = getResources().getDisplayMetrics().density;

		if (iOrientation == Configuration.ORIENTATION_PORTRAIT) {
			lp.bottomMargin = (int) (30 * fScale);
			lp.topMargin = (int) (100 * fScale);
		} else {
			lp.bottomMargin = (int) (5 * fScale);
			lp.topMargin = (int) (90 * fScale);
		}
	}
}
