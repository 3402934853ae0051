/*
 * Shows a license dialog activity and blocks the calling thread until the dialog reports a result,
 * storing agreement as the IS_AGREED flag in the "EULAPrefs" preferences. showEulaDialog never
 * blocks the main thread; there it moves the work to a new thread. startEulaDialog registers a
 * SharedObject under a lock id passed to the activity in the intent and checks for a pending
 * cancel. waitForEulaResult then starts the activity and waits on that object until it stops
 * locking.
 */
package com.garletra.android.framework.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;

import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.framework.ui.EulaDialogActivity;
import com.garletra.android.utils.CancelProcessor;
import com.garletra.android.utils.Logger;
import com.garletra.android.utils.SharedObject;

public class EulaManager {

    static final String logTag = EulaManager.class.getSimpleName();

    /**
     * Read at class load through Fido.Instance(), so this class must not be used before the
     * application's onCreate has run.
     */
    private static SharedPreferences eulaPrefs = Fido.Instance().getSharedPreferences("EULAPrefs", Context.MODE_PRIVATE);

    public static boolean isEluaAgreed(){

        // If EULA not agreed
        if (eulaPrefs.getBoolean("IS_AGREED", false) == false){
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * On the main thread this returns at once and a cancel is only logged, so the caller gets no
     * exception; on other threads it blocks and throws TmException on cancel.
     */
    public static void showEulaDialog() throws TmException{
        // If in main thread, show the dialog from a new thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread (new Runnable() {
                @Override
                public void run() {

                    try {
                        CancelProcessor.initializeRecord();
                        startEulaDialog();
                    } catch (TmException e){
                        Logger.i(logTag, "User canceled EULA dialog");
                    }
                }
            }).start();
        } else {
            startEulaDialog();
        }
    }

    static void startEulaDialog() throws TmException{
        Intent intent = new Intent(Fido.Instance(), EulaDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        SharedObject result = new SharedObject("");

        //register lock
        int lockId = SharedObject.acquireLockId(result);
        intent.putExtra("LOCK", lockId);

        // If contain cancel data throw exception
        if (!FidoCancelProcessor.allowStartActivity(lockId)) {
            SharedObject.releaseLockId(lockId);
            throw new TmException(TmError$Error.CANCELED, "Canceled from RP application");
        }

        // Pass caller thread id
        int caller_threadId = Process.myTid();
        intent.putExtra("CALLER_THREAD",  caller_threadId);

        boolean isCanceled = waitForEulaResult(result, intent);
        //unregister lock
        SharedObject.releaseLockId(lockId);

        // Only a result of exactly EULA_AGREED counts as agreement. Null, any other value, or an
        // interrupted wait is treated as a cancel.
        if (isCanceled || result.result() == null || result.result() != EulaDialogActivity.EULA_AGREED){
            throw new TmException(TmError$Error.CANCELED);
        } else {
            Logger.i(logTag, "User agreed license agreement");
            // Put Agreed flag to shared preferences
            SharedPreferences.Editor edit = eulaPrefs.edit();
            edit.putBoolean("IS_AGREED", true);
            edit.commit();
        }
    }

    private static boolean waitForEulaResult(SharedObject result, Intent intent){
        // Canceled by default
        boolean canceled = true;
        // Locking is set before startActivity, and the activity is started while this thread holds
        // the monitor, so the other side cannot notify before wait() releases it. The while loop
        // waits again on any wakeup that comes while locking is still set.
        result.setLocking( true );
        synchronized ( result ) {
            Fido.Instance().startActivity( intent );
            try {
                while ( result.isLocking() ) {
                    result.wait();
                }
            } catch ( InterruptedException e ) {
                // Close the dialog if it has already been shown
                if ( result.activity() != null ) {
                    result.activity().finish();
                }
                // An interrupted wait counts as a cancel; a dialog already shown is finished so it
                // does not stay on screen.
                return canceled;
            }
            // Drops the activity reference once the result is in.
            result.setActivity ( null );
            canceled = false;
        }
        return canceled;
    }
}
