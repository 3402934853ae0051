/*
 * Callback interface with a single method that signals a timeout occurred.
 */
package com.garletra.android.framework.tm.core.inf;

public interface ITimeOut {
	public void timeoutOccured();
}
