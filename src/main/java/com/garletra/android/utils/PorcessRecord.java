package com.garletra.android.utils;

/**
 * The request that currently owns the cancel state: its thread, the token it is running and the
 * activity it started. CancelProcessor also uses it as its monitor.
 */
public class PorcessRecord {
	public int processThreadID;
	public String processingTokenID;
	public IActivityCancelable startedActivity;
}
