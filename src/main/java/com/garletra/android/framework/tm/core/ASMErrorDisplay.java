package com.garletra.android.framework.tm.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garletra.android.utils.Logger;
import com.garletra.android.utils.SharedObject;
import com.dorrotro.android.framework.tm.core.R;

/**
 * This activity displays an error message on an Alert Dialog.
 * 
 */

public class ASMErrorDisplay extends Activity
{
	private static final String className = ASMErrorDisplay.class.getSimpleName();

	private boolean returned = false;

	private AlertDialog dialog;
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.v(className, "onCreate");   
        
		Bundle extras = getIntent().getExtras();
		
		// READ THE DATA FOR THE ACTIVITY FROM THE INTENT - THESE ARE ALL MANDATORY PARAMETERS
		if ( extras == null )
			throw new IllegalStateException("Unexpected empty bundle.");
		
		final String errorMsg = extras.getString("ERROR_MESSAGE");
		Logger.v(className, "errorMsg=" + errorMsg);
		if (errorMsg == null)
		{
			throw new IllegalStateException("ERROR_MESSAGE is not set");
		}
		
		dialog = new AlertDialog.Builder(this).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
		    public boolean onKey(DialogInterface dialog, int keyCode,
		            KeyEvent event) {
		        // The dialog is not cancellable, so Back is handled here: only on key release and
		        // only if the press was not cancelled.
		        if (keyCode == KeyEvent.KEYCODE_BACK && 
		                event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) 
		        {
		        	onBackPressed();
		            
		            return true;
		        }
		        return false;
		    }
		}).setMessage(errorMsg).setPositiveButton(getString(R.string.wrong_finger_error_confirm_text), 
				new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	returnItem("confirmed");
		    	finish();
		    }
		  }).setCancelable(false).create();
		dialog.show();

    	try
        {
	        int lock = getIntent().getIntExtra("LOCK", 0);
			// LOCK 0 means no thread is waiting. Otherwise the activity is registered so a timeout
			// can close it.
			if (lock != 0)
			{
		        SharedObject sharedObject = (SharedObject) SharedObject.getLock(lock);
				synchronized (sharedObject) 
				{
					sharedObject.setActivity(this);
				}
			}
        }
        catch(NullPointerException n)
        {
        	// A null lock object makes synchronized throw NullPointerException, which closes the
        	// screen.
        	finish();
        }
    }

	@Override
	protected void onPause() 
	{
		Logger.i(className, "onPause called");
		super.onPause();
		// Leaving the screen without confirming reports a null result and finishes. A screen
		// already finishing (closed by a timeout, or without its lock) leaves the result alone.
		if (!returned && !isFinishing())
			returnItem(null);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		dialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		Logger.i(className, "onConfigurationChanged called");
	}

	@Override
	public void onBackPressed()
	{
		Logger.i(className, "onBackPressed called");
		returnItem(null);
		finish();
	}		
	

	// hand the result to the thread waiting on the shared lock
	final void returnItem(String retVal)
	{
		int lock = getIntent().getIntExtra("LOCK", 0);
		// LOCK 0 means nothing is handed back.
		if (lock != 0)
		{
	        SharedObject sharedObject = (SharedObject) SharedObject.getLock(lock);
			Logger.v(className, "return item(" + (retVal) + ")");
			returned = true;
			synchronized (sharedObject) 
			{
				// Result and flag are set under the same monitor as notify, so the woken thread
				// sees both.
				sharedObject.setObject(retVal);
				sharedObject.setLocking(false);
				sharedObject.notify();// Only one waiting thread is woken.
			}
		}
	}
}
