package com.garletra.android.utils;

/**
 * An activity started for a running request. CancelProcessor calls onActivityCancelled when the
 * request is cancelled, and the activity then closes itself.
 */
public interface IActivityCancelable {
	void onActivityCancelled();
}
