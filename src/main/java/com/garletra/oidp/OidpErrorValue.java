package com.garletra.oidp;

/**
 * Code and text of one OidpError constant.
 */
class OidpErrorValue {
	int    mCode;
	String mName;

	OidpErrorValue(int code, String name) {
		mCode = code;
		mName = name;
	}
}
