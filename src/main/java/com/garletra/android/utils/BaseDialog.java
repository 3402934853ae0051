/*
 * Wraps an AlertDialog.Builder so a message dialog can be set up in chained calls: each setter
 * returns this, and create builds the dialog from whatever was set. The OK button runs an optional
 * callback and then closes the dialog.
 */
package com.garletra.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Builder for the simple message dialogs MessageBox shows.
 */
public class BaseDialog {

	public interface ButtonPushEvent {
		void onButtonPush(DialogInterface dialog, int which);
	}

	private final AlertDialog.Builder mBuilder;

	public BaseDialog(Activity activity) {
		mBuilder = new AlertDialog.Builder(activity);
	}

	public BaseDialog setMessage(String message) {
		mBuilder.setMessage(message);
		return this;
	}

	/**
	 * OK button that only closes the dialog.
	 */
	public BaseDialog setOkBtn() {
		return setOkBtn(null);
	}

	public BaseDialog setOkBtn(final ButtonPushEvent event) {
		// The callback runs before dismiss, so it still gets the open dialog and the
		// positive-button index.
		mBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (event != null) {
					event.onButtonPush(dialog, which);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public AlertDialog create() {
		return mBuilder.create();
	}
}
