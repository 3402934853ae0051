package com.garletra.android.framework.tm.core;

import com.garletra.android.utils.URLHelper;

/**
 * What a token's fingerprint screen needs for one operation: the transaction text, the relying
 * party it runs for, the optional buttons and the CustomUI of the request.
 */
public class GetInfoParams {
	/**
	 * Set for a registration that identifies an already enrolled finger instead of enrolling.
	 */
	public boolean mIdentifyForReg = false;
	public boolean strictMode = false;

	private final String mTransText;
	private final String mUrl;
	private final boolean mIsButtonPresent;
	private final String mButtonText;
	private final String mChangeTokenText;
	private final boolean mChangeTokenEnabled;
	private final String mCustomUIJson;

	public GetInfoParams(String transTextB64, String url, String customUIJson) {
		this(transTextB64, url, false, null, null, false, customUIJson);
	}

	public GetInfoParams(String transTextB64, String url, boolean isButtonPresent, String buttonText,
			String changeTokenText, boolean changeTokenEnabled, String customUIJson) {
		mTransText = transTextB64;
		mUrl = url;
		mIsButtonPresent = isButtonPresent;
		mButtonText = buttonText;
		mChangeTokenText = changeTokenText;
		mChangeTokenEnabled = changeTokenEnabled;
		mCustomUIJson = customUIJson;
	}

	/**
	 * Base64 of the transaction text, or null.
	 */
	public String getTransText() {
		return mTransText;
	}

	public boolean getIsButtonPresent() {
		return mIsButtonPresent;
	}

	public String getButtonText() {
		return mButtonText;
	}

	public String getChangeTokenButtonText() {
		return mChangeTokenText;
	}

	public boolean getChangeTokenButtonIsEnabled() {
		return mChangeTokenEnabled;
	}

	public String getCustomUIJson() {
		return mCustomUIJson;
	}

	/**
	 * Where the relying party publishes its logos; TmCore.getLogoData appends the file name.
	 */
	public String getRPLogoPath() {
		return URLHelper.getLogoPath(mUrl, TmCore.LOGO_PATH_EXTENSION);
	}

	public String getDomainName() {
		return URLHelper.getDomainName(mUrl);
	}
}
