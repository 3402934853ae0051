/*
 * Lists the authenticator names passed in the intent and returns the user's choice to a waiting
 * thread through the SharedObject whose hash comes in the "LOCK" extra. Picking an item, pressing
 * back, leaving the screen or being cancelled through FidoCancelProcessor each report
 * RESULT_SUCCESS with an item or an empty string. Coming back from the settings screen reports
 * RESULT_REFRESH_LIST unless a result was already sent.
 */
package com.garletra.android.framework.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garletra.android.framework.ui.AvailableAsmListAdapter;
import com.garletra.android.framework.ui.MainActivity;
import com.garletra.android.utils.IActivityCancelable;
import com.garletra.android.utils.Logger;
import com.garletra.android.utils.SharedObject;
import com.dorrotro.mfac.service.resources.R;

import java.util.ArrayList;

/**
 * Activity to choose an authenticator.
 *
 */
public class SelectAuthenticatorActivity extends Activity implements IActivityCancelable
{
	final static String tag = SelectAuthenticatorActivity.class.getSimpleName();

	public final static int RESULT_SUCCESS = 0;

	public final static int RESULT_REFRESH_LIST =1;

	ArrayList<String> tokens;
	AvailableAsmListAdapter adapter;
	/**
	 * Keeps onPause from sending a result and finishing while the settings screen covers this one.
	 */
	boolean settingsOpened = false;
	private String currentToken = "";
	String selectedItem = null;
	/**
	 * Set by returnResult so that onActivityResult does not send a second, refresh result.
	 */
	private boolean resultSent = false;

    @Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_authenticator);

		// Getting the extras.
		final Bundle extras = getIntent().getExtras();
		if (extras == null)
		{
			throw new IllegalStateException("Unexpected empty bundle.");
		}

		// Getting the list of tokens.
		tokens = extras.getStringArrayList("CHOOSETOKENLIST");
		currentToken = extras.getString("CURRENTTOKEN");
		final TextView noAuthMethodsText = (TextView) findViewById(R.id.no_auth_methods_enabled);

        final TextView settings = (TextView)findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v)
            {
                final int requestId = getIntent().getIntExtra("CALLER_THREAD", -1);
                final Intent displaySettings = new Intent(Fido.Instance(), MainActivity.class);
                displaySettings.putExtra("CALLER_THREAD", requestId)	;
                displaySettings.setAction("android.intent.action.DisplaySettings");
                // Must be set before startActivityForResult, because launching settings triggers
                // onPause.
                settingsOpened = true;
                startActivityForResult(displaySettings, 0);
            }
        });

        // With an empty list only the message shows, and the user can leave only through settings,
        // back or leaving the screen.
        if (tokens.size() > 0)
		{
			noAuthMethodsText.setVisibility(View.GONE);
			adapter = new AvailableAsmListAdapter(this, tokens, currentToken);
			final ListView listView = (ListView) findViewById(R.id.tokenChooseListView);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(final AdapterView<?> parent, final View v, final int position,
						final long id)
				{
					selectedItem = adapter.getItem(position);
					Logger.i(tag, ":: selectedItem = " + selectedItem);
					returnResult(selectedItem, RESULT_SUCCESS);
					finish();
				}

			});
		}
		else
		{
			noAuthMethodsText.setVisibility(View.VISIBLE);
		}

		try
		{
			// A value of 0 means no lock. If no lock is registered under the hash, synchronizing
			// on null throws NullPointerException and the activity finishes.
			final int lockHash = getIntent().getIntExtra("LOCK", 0);
			if (lockHash != 0)
			{
				final SharedObject lock = (SharedObject) SharedObject.getLock(lockHash);
				synchronized (lock)
				{
					lock.setActivity(this);
				}

			}
		}
		catch (final NullPointerException npe)
		{
			finish();
		}
	}

    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		settingsOpened = false;

		if (!resultSent) {
			returnResult("", RESULT_REFRESH_LIST);
		}
		finish();
	}

	@Override
	protected void onPause()
	{
		Logger.i(tag, "onPause called");
		super.onPause();
		// Leaving for any reason other than finishing or opening settings counts as success with
		// no selection.
		if (!isFinishing() && !settingsOpened)
		{
			returnResult("", RESULT_SUCCESS);
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back keeps the current token only if it is still offered, otherwise it returns an empty
		// string.
		final String selectedToken = tokens.contains(currentToken) ? currentToken : "";
		returnResult(selectedToken, RESULT_SUCCESS);
		finish();
	}

    @Override
	protected void onStart() {
		super.onStart();

		final int requestId = getIntent().getIntExtra("CALLER_THREAD", -1);
		if (requestId != -1) {
			if (FidoCancelProcessor.isCanceled(requestId)) {
				onActivityCancelled();
			} else {
				FidoCancelProcessor.setStartedActivity(this);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Deregisters only when finishing, so being stopped behind the settings screen keeps it
		// cancelable.
		if (isFinishing()) {
			FidoCancelProcessor.removeStartedActivity(this);
		}
	}

	@Override
	public void onActivityCancelled() {
		// The isFinishing check stops a result from being sent again after the activity has
		// already finished.
		if (!isFinishing()) {
			returnResult("", RESULT_SUCCESS);
			finish();
		}
	}

	/**
	 * Returns the result (selected item) through the shared lock.
	 */
	final void returnResult(final String result, final int actionResult)
	{
		// The flag is set even when no lock exists, so later paths still treat the result as sent.
		resultSent = true;
		final int lockHash = getIntent().getIntExtra("LOCK", 0);
		if (lockHash != 0)
		{
			SharedObject lock = (SharedObject) SharedObject.getLock(lockHash);
			Logger.v(tag, "return item(" + result + ")");
			// The caller may have given up and released the lock already.
			if (lock == null)
			{
				return;
			}
			synchronized (lock)
			{
				lock.setObject(result);
				lock.setResult(actionResult);
				lock.setLocking(false);
				// Object, result and locking flag are all set under the lock's monitor before
				// notify wakes one waiting thread.
				lock.notify();
			}
		}
	}
}
