/*
 * Capabilities listed in DsmGetInfoOut.Capabilities; SecTransView is the only value.
 */
package com.garletra.android.framework.api;

public enum DsmApi$TMCapabilityEnum {
	SecTransView
}
