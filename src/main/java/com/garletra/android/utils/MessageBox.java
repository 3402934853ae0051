/*
 * Shows alert dialogs on the main thread for callers on any thread: each show method posts a
 * message whose what code picks the dialog form, and the handler builds it with BaseDialog, shows
 * it and keeps it in mDialog for dismiss.
 */
package com.garletra.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageBox {
	Activity mActivity;
	AlertDialog mDialog;

	public MessageBox(Activity activity) {
		mActivity = activity;
		mDialog = null;
	}

	public void show_OK(String msg, DialogInterface.OnClickListener OK_Event) {
		this.OK_Event = OK_Event;
		showHandler.sendMessage(showHandler.obtainMessage(3, msg));
	}

	public void show_OK(String msg) {
		showHandler.sendMessage(showHandler.obtainMessage(1, msg));
	}

	public void showError(String msg) {
		showHandler.sendMessage(showHandler.obtainMessage(2, msg));
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Read when the OK button is pressed, so a later show_OK with a listener replaces the one used
	 * by dialogs already on screen.
	 */
	DialogInterface.OnClickListener OK_Event;
	private Handler showHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			BaseDialog dialog;
			String show_string = null;
			if (msg.obj != null) {
				show_string = (String) msg.obj;
			}

			if (msg.what == 1) {
				dialog = new BaseDialog(mActivity)
						.setMessage(show_string);

			} else if (msg.what == 3) {
				dialog = new BaseDialog(mActivity)
						.setMessage(show_string)
						.setOkBtn(new BaseDialog.ButtonPushEvent() {
							@Override
							public void onButtonPush(DialogInterface dialogInterface, int i) {
								OK_Event.onClick(dialogInterface, i);
							}
						});

			} else if (msg.what == 2) {
				dialog = new BaseDialog(mActivity)
						.setMessage(show_string)
						.setOkBtn();

			} else return;

			// mDialog keeps only the latest dialog, so dismiss closes that one; unknown codes
			// return before this and leave it unchanged.
			mDialog = dialog.create();
			mDialog.show();
		}
	};

}
