package com.garletra.android.framework.tm.core;

import com.garletra.android.framework.tm.core.inf.ITimeOut;
import com.garletra.android.utils.SharedObject;

/**
 * On timeout, records "TIMEOUT" as the shared result and closes any registered activity.
 */
public class TimeOutActivity implements ITimeOut{
	
	private SharedObject sharedObject = null;
	public TimeOutActivity(SharedObject sharedObject ) {
		this.sharedObject = sharedObject;
	}

	@Override
	public void timeoutOccured() {
		if (this.sharedObject != null) {
			sharedObject.setObject("TIMEOUT");
			if (sharedObject.activity() != null) {
				sharedObject.activity().finish();
			}
		}
		
	}

}
