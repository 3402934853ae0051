package com.garletra.android.framework.tm.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garletra.android.utils.Logger;
import com.garletra.android.utils.SharedObject;

import java.util.ArrayList;

/**
 * Lets the user pick one entry of DIALOGLIST (the accounts of a token) and hands the chosen text
 * to the thread waiting on the LOCK shared object; leaving without a choice hands back null.
 */
public class SelectFromDialogActivity extends Activity
{
	private static final String className = SelectFromDialogActivity.class.getSimpleName();

	private boolean returned = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.v(className, "onCreate");

		final ArrayList<String> items = getIntent().getStringArrayListExtra("DIALOGLIST");
		if (items == null)
		{
			throw new IllegalStateException("DIALOGLIST is not set");
		}
		int titleId = getIntent().getIntExtra("DIALOGTITLEID", 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (titleId != 0)
		{
			builder.setTitle(titleId);
		}
		builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				returnItem(items.get(which));
				finish();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				returnItem(null);
				finish();
			}
		}).create().show();

		SharedObject sharedObject = (SharedObject) SharedObject.getLock(getIntent().getIntExtra("LOCK", 0));
		if (sharedObject == null)
		{
			finish();
			return;
		}
		synchronized (sharedObject)
		{
			sharedObject.setActivity(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Leaving the screen without a choice cancels it.
		returnItem(null);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		returnItem(null);
		finish();
	}

	/**
	 * Hands the choice back once; later calls do nothing.
	 */
	final void returnItem(String item)
	{
		SharedObject sharedObject = (SharedObject) SharedObject.getLock(getIntent().getIntExtra("LOCK", 0));
		if (returned || sharedObject == null)
		{
			return;
		}
		returned = true;
		Logger.v(className, "return item(" + item + ")");
		synchronized (sharedObject)
		{
			sharedObject.setObject(item);
			sharedObject.setLocking(false);
			sharedObject.notify();
		}
	}
}
