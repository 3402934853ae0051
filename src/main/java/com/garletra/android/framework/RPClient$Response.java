/*
 * Result holder filled by RPClient's POST and login calls: the raw reply, a status flag, and any
 * user IDs, starting with an empty list.
 */
package com.garletra.android.framework;

import java.util.ArrayList;
import java.util.List;

public class RPClient$Response {

	public RPClient$Response(RPClient client) {
		this.client = client;
		mUserIdList = new ArrayList<String>();
	}

	public List<String> mUserIdList;
	public String mResponseString;
	public boolean isStatusOk;
	final RPClient client;
}
