/*
 * Shows a transaction text in a WebView and reports the user's decision to a waiting thread
 * through the SharedObject named by the intent's LOCK handle. Confirming, changing the amount,
 * pressing back, pausing and being cancelled through FidoCancelProcessor each call sendResult with
 * a code before finishing. sendResult stores the code, clears the locking flag and notifies a
 * waiter. onStart registers the activity with FidoCancelProcessor, or cancels at once if the
 * caller thread is already cancelled, and onStop unregisters it when finishing. The static getters
 * and setters expose the private fields to code outside the class.
 */
package com.garletra.android.framework.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.utils.IActivityCancelable;
import com.garletra.android.utils.Logger;
import com.garletra.android.utils.SharedObject;
import com.garletra.ostp.types.OstpError;
import com.dorrotro.mfac.service.resources.R;

import unnamed.LockWaitTask;

public class TransactionActivity extends Activity implements View.OnClickListener, IActivityCancelable {
    
	// //////////////////////////
    // Public Constants
	// //////////////////////////
    public static final String BUTTON_TEXT = "BUTTON_TEXT";
    public static final String IS_BUTTON_PRESENT = "IS_BUTTON_PRESENT";
    
    // //////////////////////////
    // Private Constants
	// //////////////////////////
    private static final String TAG = TransactionActivity.class.getSimpleName();

	// //////////////////////////
    // Private Variables
	// //////////////////////////
    private TextView textView;
    /**
     * Kept so that getCallerIntent can return the launching intent.
     */
    private Intent intent;
    /**
     * Resolved from the LOCK extra in onCreate; if it is missing, the activity finishes straight
     * away.
     */
    private SharedObject sharedLock;
    
	private TokenManager$Token token = null;

    Drawable icon = null;
    
    @Override
	public void onBackPressed() {    		
		Logger.i(TAG, "BACK button is pressed");
	    // Back reports OstpError CANCELED, while pause and external cancel report TmError
	    // CANCELED.
	    sendResult(OstpError.Error.CANCELED.code());  	    	    
		finish();			
	}
    
    @Override
	protected void onPause()
    {
		Logger.i(TAG, "onPause called");
		super.onPause();
		
		// Leaving the screen without finishing counts as cancellation. The isFinishing check stops
		// a second result after back or a click has already finished the activity.
		if(isFinishing() == false)
		{
			sendResult(TmError$Error.CANCELED.code());
    		finish();
		}		
	}
    
    @Override
    protected void onStart()
    {
    	super.onStart();   	
    	
    	// -1 means no caller thread was passed, so cancellation tracking is skipped.
    	int threadId = getIntent().getIntExtra("CALLER_THREAD", -1);
    	if(threadId != -1)
    	{
    		// A caller that was cancelled before this activity started gets CANCELED at once, and
    		// the activity is never registered.
    		if(FidoCancelProcessor.isCanceled(threadId))
    		{
    			onActivityCancelled();		    			
    		}
    		else
    		{    			
    			FidoCancelProcessor.setStartedActivity(this);   			
    		}
    	}    	    	
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	if(isFinishing())
    	{
    		// It is unregistered only when actually finishing, so an activity that is merely
    		// stopped can still be cancelled.
    		FidoCancelProcessor.removeStartedActivity(this);    		    		
    	}    	    	
    }  
    
	@Override
	public void onActivityCancelled() 
	{
		// This avoids sending a second result when the activity is already finishing.
		if(isFinishing() == false)
		{
			sendResult(TmError$Error.CANCELED.code());
	    	finish();
		}		
    }
    
   @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        Logger.v(TAG, "onCreate");
        
        setContentView(R.layout.conf_transaction);

        WebView wv = (WebView) findViewById(R.id.wv_transtext);
        // Image loading and JavaScript are off, so the transaction text is shown as static HTML.
        wv.getSettings().setLoadsImagesAutomatically(false);
        wv.getSettings().setJavaScriptEnabled(false);
        wv.setBackgroundColor(Color.parseColor("#f9f9f9"));    	
        
        // The base URL lets the relative styles.css link resolve to the stylesheet in the app
        // assets, which is placed before the transaction text.
        wv.loadDataWithBaseURL("file:///android_asset/styles/", "<link rel=\"stylesheet\" type=\"text/css\" href=\"styles.css\" />" +
        		getIntent().getStringExtra(FidoCore.TRANS_TEXT), "text/html", "UTF-8", null);   
        
        intent = getIntent();
        
        // 0 means no lock handle; sharedLock then stays null and the activity finishes.
        int lockHnd = intent.getIntExtra("LOCK", 0);
        if (lockHnd != 0) {
        	sharedLock = (SharedObject) SharedObject.getLock(lockHnd);
        }
	    
        if (null != sharedLock) {
	        new LockWaitTask(this).execute();	        	        	                
        } else {
        	Logger.e(TAG, "onCreate Lock object doesn't exist");
        	finish();
        }
    }
    
   public static TextView setTextView(TransactionActivity theInstance, TextView textView){
       return theInstance.textView = textView;
   }
   
   public static TokenManager$Token setToken(TransactionActivity theInstance, TokenManager$Token token){
       return theInstance.token = token;
   }
   
   public static Intent getCallerIntent(TransactionActivity theInstance) {
       return theInstance.intent;
   }
   
   public static String getTag() {
       return TAG;
   }
   
   public static TokenManager$Token getToken(TransactionActivity theInstance){
       return theInstance.token;
   }
   
   public static TextView getTextView(TransactionActivity theInstance){
       return theInstance.textView;
   }
   
   public static SharedObject getSharedLock(TransactionActivity theInstance) {
       return theInstance.sharedLock;
   }


	@Override
	public void onClick(View v)
	{				
		int vId = v.getId();
		// The change-amount view returns UPDATE and the registration button returns SUCCESS; other
		// views do nothing.
		if(vId == R.id.tv_change_amount)
		{
			sendResult(OstpError.Error.UPDATE.code());
			finish();
		}
		else if(vId == R.id.id_reg_btn)
		{
			sendResult(OstpError.Error.SUCCESS.code());
			finish();
		}	
	}  
	
    private void sendResult(int resCode)
    {
    	// The lock is looked up again from the intent rather than taken from sharedLock, and
    	// nothing is sent when the handle is 0 or unknown.
    	int lockHnd = getIntent().getIntExtra("LOCK", 0);
        if (lockHnd != 0) {
        	SharedObject sharedObject = (SharedObject) SharedObject.getLock(lockHnd);
            Logger.v(TAG, "return result = " + resCode);
            if (null != sharedObject) {
                // The result and the cleared flag are set while holding the monitor, which notify
                // requires. A waiter that wakes therefore sees both values.
                synchronized (sharedObject) {
                	sharedObject.setResult(resCode);
        			sharedObject.setLocking(false);
        			sharedObject.notify();
        		}
            }
        }
    }
}
