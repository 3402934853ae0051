/*
 * Cuts the idle, good-swipe and bad-swipe strips into frames 270 pixels high on a background
 * thread and stores them directly in the fragment's public lists.
 */
package com.garletra.android.sample.tm.fpSamsung;

import android.os.AsyncTask;

class SplitBitmaps extends AsyncTask<String, Void, String> {
	final MainFragment fragment;
	
	SplitBitmaps(MainFragment act) {
		fragment = act;
	}
	
	@Override
	protected String doInBackground(String... params) {
		fragment.idleList = fragment.getBitmapFromAsset("images/idle.png", 270);
		fragment.goodList = fragment.getBitmapFromAsset("images/good_swipe.png", 270);
		fragment.badList = fragment.getBitmapFromAsset("images/bad_swipe.png", 270);
 		return null;
	}
}
