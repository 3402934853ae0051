package com.garletra.android.framework.tm.core;

import com.garletra.android.framework.tm.core.inf.ITimeOut;
import com.garletra.android.utils.SharedObject;

/**
 * On timeout, records "TIMEOUT" with the screens' cancel result (16), wakes the waiting caller
 * and closes any registered activity.
 */
public class TimeOutActivity implements ITimeOut{
	
	private static final int CANCELED = 16;

	private SharedObject sharedObject = null;
	public TimeOutActivity(SharedObject sharedObject ) {
		this.sharedObject = sharedObject;
	}

	@Override
	public void timeoutOccured() {
		if (this.sharedObject != null) {
			synchronized (sharedObject) {
				sharedObject.setObject("TIMEOUT");
				sharedObject.setResult(CANCELED);
				sharedObject.setLocking(false);
				sharedObject.notify();
			}
			if (sharedObject.activity() != null) {
				sharedObject.activity().finish();
			}
		}
		
	}

}
