/*
 * On each broadcast it receives, clears every entry in the private asmCache preferences and writes
 * TOKEN_LIST_SIZE as -1. commit writes synchronously, so the reset is stored before onReceive
 * returns.
 */
package com.garletra.android.framework.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class LocaleChangeReceiver extends BroadcastReceiver{
	private SharedPreferences preferences = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		preferences = context.getSharedPreferences ("asmCache", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.putInt("TOKEN_LIST_SIZE", -1);
		editor.commit();
	}

}
