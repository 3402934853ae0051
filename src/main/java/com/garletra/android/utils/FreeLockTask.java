/*
 * Timer task armed by CancelProcessor.allowStartActivity. If no activity has registered when it
 * fires, it takes process ownership and releases the shared lock that has the given ID.
 */
package com.garletra.android.utils;

import java.util.TimerTask;

class FreeLockTask extends TimerTask {
	private final int mLockID;
	
	public FreeLockTask(int aLockID) {
		mLockID = aLockID;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		SharedObject lock = (SharedObject) SharedObject.getLock(mLockID);
		if (lock != null) {
			// if no activity has been registered meanwhile, release the lock
			boolean free = false;
			synchronized (CancelProcessor.mProcessRecord) {
				if (CancelProcessor.mProcessRecord.startedActivity == null) {
					// Taking ownership with the timer thread's ID makes the thread that was
					// allowed to start now see itself as cancelled.
					CancelProcessor.mProcessRecord.processThreadID = android.os.Process.myTid();
					free = true;
				}
			}

			if (free) {
				synchronized (lock) {
					Logger.i(CancelProcessor.TAG, "Timer freed up lock ");
					lock.setLocking(false);
					// notify wakes only one thread waiting on this lock.
					lock.notify();
				}
			}
		}
	}
}
