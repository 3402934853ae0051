/*
 * Runs a deregistration request through an OstpProcessor011 and writes the processor's error code
 * into the response status before returning it; unlike register and authenticate, it is built
 * without the parent's context.
 */
package com.garletra.android.framework.job;

import com.garletra.android.framework.service.OstpProcessor011;
import com.garletra.ostp.Message;
import com.garletra.ostp.Ostp;
import com.garletra.ostp.types.OstpError;
import com.garletra.ostp.v011.OSTPRespV011;

public class DeregisterJob extends Job {

	public DeregisterJob(String origin, Message request, Message response, String ostpVersion, String packageName) {
		super(origin, request, response, ostpVersion, false, packageName);
	}

	@Override
	public int execute(Object processor) {
		// A null processor is rejected here; otherwise the cast below would succeed on null and
		// the call would throw NullPointerException instead.
		if (processor == null) {
			throw new IllegalArgumentException("processor should not be null");
		}
		// Versions other than 011, 012 and 013 return SERVICE_UNAVAILABLE and leave the response
		// status unset.
		OstpError.Error error = OstpError.Error.SERVICE_UNAVAILABLE;
		if (mOstpVersion.equals(Ostp.VERSION_011) || mOstpVersion.equals(Ostp.VERSION_012)
				|| mOstpVersion.equals(Ostp.VERSION_013)) {
			try {
				error = ((OstpProcessor011) processor).Deregister(this);
				((OSTPRespV011) getResponse()).setStatus(error.code());
			} catch (ClassCastException e) {
				// Covers a processor that is not an OstpProcessor011 or a response that is not an
				// OSTPRespV011, both mapped to NOT_SUPPORTED.
				error = OstpError.Error.NOT_SUPPORTED;
			}
		}
		return error.code();
	}
}
