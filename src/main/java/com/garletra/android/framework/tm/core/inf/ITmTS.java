/*
 * Declares token operations: kernel access, token UI and info, enrollment under a tuid,
 * identification returning a string, and TSGetEncPin and TSGetMatcherResult byte accessors. Only
 * the UI, enroll and identify methods declare TmException.
 */
package com.garletra.android.framework.tm.core.inf;

import com.garletra.android.framework.api.GetInfoOut;
import com.garletra.android.framework.api.GetUIOut;
import com.garletra.android.framework.tm.core.GetInfoParams;
import com.garletra.android.framework.types.TmException;
import com.dorrotro.authenticator.IAuthenticatorKernel;

public interface ITmTS {
	IAuthenticatorKernel TSGetAK();
	GetUIOut TSGetTokenUI() throws TmException;
	void TSEnroll(String tuid, GetInfoParams inf) throws TmException;
	String TSIdentify(GetInfoParams inf) throws TmException;
	byte[] TSGetEncPin();
	GetInfoOut TSGetTokenInfo();
	byte[] TSGetMatcherResult();
}
