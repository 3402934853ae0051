/*
 * Gson type token that keeps Map<String, String> as a generic type for deserialization.
 */
package com.garletra.android.framework.tm.core;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class TmCore$TmToken$StringMapType extends TypeToken<Map<String, String>> {

	final TmCore$TmToken token;

	TmCore$TmToken$StringMapType(TmCore$TmToken token) {
		super();
		this.token = token;
	}
}
