/*
 * Shows a license-agreement screen with an agree button and a button that swaps to a web view of
 * the bundled license page. It reports the user's choice to a waiting thread through a shared lock
 * object rather than through an activity result. finishWithResult looks up that lock by the "LOCK"
 * extra, stores agreed or canceled, and notifies the waiter. Agree, back, pause and an outside
 * cancel all go through it before finish. When started with a "CALLER_THREAD" extra, the screen
 * registers with FidoCancelProcessor so that a cancel of that caller can close it.
 */
package com.garletra.android.framework.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garletra.android.framework.service.FidoCancelProcessor;
import com.garletra.android.utils.IActivityCancelable;
import com.garletra.android.utils.Logger;
import com.garletra.android.utils.SharedObject;
import com.dorrotro.mfac.service.resources.R;

/**
 * Display License Agreement Dialog to a user.
 *
 */
public class EulaDialogActivity extends Activity implements
		IActivityCancelable {
	private static final String TAG = EulaDialogActivity.class.getSimpleName();

	private WebView eulaWebView;
	private Button agreeButton;
	private Button viewEulaButton;
	RelativeLayout eulaDialogLayout;
	RelativeLayout webViewLayout;
	
	public static final int EULA_CANCELED = 0;
	public static final int EULA_AGREED = 1;
	/**
	 * Static, so it outlives a recreated instance; onStart reads it to reopen on the web view, and
	 * back and onPause reset it.
	 */
	static boolean eulaViewing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elua_dialog);

		agreeButton = (Button) findViewById(R.id.bt_agree);
		viewEulaButton = (Button) findViewById(R.id.bt_viewelua);
		eulaWebView = (WebView) findViewById(R.id.wv_eula);
		eulaWebView.loadUrl("file:///android_asset/eula/index.html");
		eulaDialogLayout = (RelativeLayout) findViewById(R.id.lyt_eluadialog);
		webViewLayout = (RelativeLayout) findViewById(R.id.lyt_webview);

		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is posted before finish(), so onPause then sees isFinishing() true
				// and does not post a cancel over the agree.
				finishWithResult(EULA_AGREED);
				finish();
			}
		});

		viewEulaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eulaViewing = true;
				eulaDialogLayout.setVisibility(View.GONE);
				webViewLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A new instance inflates the layout showing the dialog, so this reapplies the web-view
		// state kept in the static flag.
		if (eulaViewing) {
			eulaDialogLayout.setVisibility(View.GONE);
			webViewLayout.setVisibility(View.VISIBLE);
		}

		int callerThread = getIntent()
				.getIntExtra("CALLER_THREAD", -1);
		// -1 means no caller was given, so no cancel tracking is done.
		if (callerThread != -1) {
			// If the caller was canceled before this screen started, the screen closes at once
			// with a canceled result instead of registering.
			if (FidoCancelProcessor.isCanceled(callerThread)) {
				onActivityCancelled();
			} else {
				FidoCancelProcessor.setStartedActivity(this);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isFinishing()) {
			FidoCancelProcessor.removeStartedActivity(this);
		}
	}

	@Override
	public void onActivityCancelled() {
		// Keeps a cancel from overwriting a result already posted by a path that is finishing the
		// screen.
		if (!isFinishing()) {
			finishWithResult(EULA_CANCELED);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		Logger.i(TAG, "BACK button is pressed");
		eulaViewing = false;

		// The first back press only leaves the license text; a second one, from the dialog,
		// cancels.
		if (webViewLayout.isShown()) {
			eulaDialogLayout.setVisibility(View.VISIBLE);
			webViewLayout.setVisibility(View.GONE);
		} else {
			finishWithResult(EULA_CANCELED);
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Called when another activity comes into the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (!isFinishing()) {
			finishWithResult(EULA_CANCELED);
		}
		// The screen ends here, so the next one opens on the agree dialog.
		eulaViewing = false;
		finish();
	}

	final void finishWithResult(final int result) {
		// 0 means no lock was passed, so nothing is reported.
		int lockID = getIntent().getIntExtra("LOCK", 0);
		if (lockID != 0) {
			SharedObject lock = (SharedObject) SharedObject.getLock(lockID);
			Logger.v(TAG, "return result = " + result);
			if (lock != null) {
				// Result and flag are set while holding the monitor, so the thread woken by
				// notify() sees both; notify() wakes one thread waiting on this lock.
				synchronized (lock) {
					lock.setResult(result);
					lock.setLocking(false);
					lock.notify();
				}
			}
		}
	}
}
