/*
 * Countdown timer ticking every second with no tick work; when time runs out it calls the token's
 * timeout handler, which must already be set.
 */
package com.garletra.android.framework.tm.core;

import android.os.CountDownTimer;

final class TmCore$TmToken$TimeoutTimer extends CountDownTimer {

	final TmCore$TmToken token;

	TmCore$TmToken$TimeoutTimer(TmCore$TmToken token, long millisInFuture) {
		super(millisInFuture, 1000);
		this.token = token;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}

	@Override
	public final void onFinish() {
		token.timeoutHandler.timeoutOccured();
	}
}
