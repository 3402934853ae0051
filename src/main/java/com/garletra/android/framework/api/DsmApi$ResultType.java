/*
 * Outcome a DsmApi message carries in its Result field: Success, Failure or Canceled.
 */
package com.garletra.android.framework.api;

public enum DsmApi$ResultType {
	Success,
	Failure,
	Canceled 
}
