/*
 * Callback that receives a registration token, possibly null, from background registration.
 */
package com.garletra.android.framework.service;

public interface RegistrationIdListener {
	public void onRegIdReceived(String regId);
}
