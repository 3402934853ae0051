/*
 * Runnable that sets the given timeout handler on the token before starting its timer, so the
 * timer's finish always finds a handler.
 */
package com.garletra.android.framework.tm.core;

import com.garletra.android.framework.tm.core.inf.ITimeOut;

final class TmCore$TmToken$TimeoutStarter implements Runnable {

	final TmCore$TmToken token;
	final ITimeOut timeoutHandler;

	TmCore$TmToken$TimeoutStarter(TmCore$TmToken token, ITimeOut timeoutHandler) {
		this.token = token;
		this.timeoutHandler = timeoutHandler;
	}

	@Override
	public final void run() {
		token.timeoutHandler = timeoutHandler;
		token.startTimeoutTimer();
	}
}
