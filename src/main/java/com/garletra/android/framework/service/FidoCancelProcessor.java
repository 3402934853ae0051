package com.garletra.android.framework.service;

import android.os.Process;

import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.CancelProcessor;
import com.garletra.android.utils.Logger;

public class FidoCancelProcessor extends CancelProcessor {
    /**
     * Cancel current run process
     */
    public static void cancelProcess() {
        // A token in flight is cancelled through TokenManager. A started activity is only closed
        // when no token is recorded.
        synchronized ( mProcessRecord ) {
            Logger.i ( TAG, "cancelProcess() called for Thread " + mProcessRecord.processThreadID +
                            " switch to thread " + Process.myTid () );

            // If process already run into TokenManager call token cancel
            if ( mProcessRecord.processingTokenID != null ) {
                try {
                    TokenManager.instance ().token ( mProcessRecord.processingTokenID ).cancelProcess ();
                } catch ( TmException e ) {
                    Logger.e ( TAG, e );
                    // Ignore exception
                }

            }
            // If process started Activity make done to close it
            else if ( mProcessRecord.startedActivity != null ) {
                mProcessRecord.startedActivity.onActivityCancelled ();
                mProcessRecord.startedActivity = null;
            }

            // Put NOT_CANCELED thread ID here to check processRecord was interrupted or not
            mProcessRecord.processThreadID = Process.myTid ();

        }
    }


    /**
     * Returns false when the calling thread is already cancelled. Otherwise it records tokenID
     * under the lock so a later cancelProcess cancels that token.
     */
    public static boolean sendProcessToASM ( String tokenID ) {
        boolean res = true;
        // Checked and recorded under one lock, so a cancel cannot fall between the two
        synchronized ( mProcessRecord ) {
            // If Thread was canceled return false
            if ( isCanceled ( Process.myTid () ) ) {
                res = false;
            }
            // Cache tokenID to process flow
            else {
                mProcessRecord.processingTokenID = tokenID;
            }
        }
        Logger.i ( TAG, "sendProcessToASM returned " + res + " for tokenID " +
                tokenID );
        return res;
    }
}
