/*
 * Tracks which thread owns the current cancellable process and which activity it started, in one
 * static record that every method locks on. cancelProcess makes the calling thread the owner and
 * notifies any registered activity, so threads that owned it before now see isCanceled return
 * true. allowStartActivity lets a thread that still owns the process go ahead, and arms a timer
 * that frees a lock if no activity registers in time. setStartedActivity and removeStartedActivity
 * fill and clear the activity slot, and initializeRecord cancels and then resets the record.
 */
package com.garletra.android.utils;

import android.app.Activity;

import java.util.Timer;

public class CancelProcessor {
	protected static final String TAG = CancelProcessor.class.getSimpleName();

    protected static volatile PorcessRecord mProcessRecord = new PorcessRecord();
	
	public static boolean isCanceled(int aThreadID) {
		boolean result = false;

		synchronized (mProcessRecord) {
			// Cancellation is only a thread ID mismatch: with owner 120, a caller passing 118 gets
			// true and one passing 120 gets false.
			if (mProcessRecord.processThreadID != aThreadID) result = true;
		}

        Logger.i(TAG, "isCanceled for thread " + aThreadID + " returned " + result);
        return result;
	}

    	public static void cancelProcess() {
    	    synchronized (mProcessRecord) {
                Logger.i(TAG,
                        "cancelProcess() called for Thread " + mProcessRecord.processThreadID + " switch to thread " + android.os.Process.myTid());

        		if (mProcessRecord.startedActivity != null) {
        			// The activity is told it was cancelled while the record lock is still held.
        			mProcessRecord.startedActivity.onActivityCancelled();
                    mProcessRecord.startedActivity = null;
        		}

        		// From here on, any thread other than the caller counts as cancelled.
        		mProcessRecord.processThreadID = android.os.Process.myTid();
    	    }
    	}

    	public static boolean allowStartActivity(int aLockID) {
		boolean result = false;
		
		// The caller's own ID is checked, so only the thread that currently owns the process may
		// start an activity.
		if (!isCanceled(android.os.Process.myTid())) {
			result = true;
			Logger.i(TAG, "allowStartActivity starts timer");
	        final Timer timer = new Timer();
        	// Each call creates its own Timer; the lock is released after 3000 ms unless an
        	// activity registers first, and the timer's thread then ends.
        	timer.schedule(new FreeLockTask(aLockID) {
        		@Override
        		public void run() {
        			super.run();
        			timer.cancel();
        		}
        	}, 3000);
		}
		
		return result;
	}
	
	public static void setStartedActivity(IActivityCancelable aActivity) {
        Logger.i(TAG, "setActivity is called for " + ((Activity)aActivity).getLocalClassName());
    	synchronized(mProcessRecord) {
    		if (mProcessRecord != null) mProcessRecord.startedActivity = aActivity;
    		else {
                mProcessRecord = new PorcessRecord();
    			mProcessRecord.startedActivity = aActivity;
    		}
    	}
	}
	
	public static void removeStartedActivity(Activity aActivity) {
		Logger.i(TAG, "removeStartedActivity is called for " + aActivity.getLocalClassName());
    	synchronized(mProcessRecord) {
    		// Only the activity currently registered is cleared, so an older activity that
    		// finishes later leaves a newer registration in place.
    		if ((mProcessRecord != null) && (mProcessRecord.startedActivity != null) && (mProcessRecord.startedActivity.equals(aActivity))) {
    			mProcessRecord.startedActivity = null;
    		}
    	}
	}

    	public static void initializeRecord() {
    		Logger.i(TAG, "initializeRecord(" + android.os.Process.myTid() + ") called");
    		// cancelProcess runs first so that a registered activity is notified before the record
    		// is cleared.
    		cancelProcess();
    		
    	    synchronized (mProcessRecord) {
                mProcessRecord.processingTokenID = null;
    			mProcessRecord.startedActivity = null;
    	    }
    	}
}
