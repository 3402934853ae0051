/*
 * Runs an authentication request by passing itself to an OstpProcessor011, then writes the
 * resulting error code into the OSTPRespV011 response status and returns the same code.
 */
package com.garletra.android.framework.job;

import com.garletra.android.framework.service.OstpProcessor011;
import com.garletra.ostp.Message;
import com.garletra.ostp.Ostp;
import com.garletra.ostp.types.OstpError;
import com.garletra.ostp.v011.OSTPRespV011;

public class AuthJob extends Job {

	public AuthJob(String origin, Message request, Message response, String ostpVersion, Object context, String packageName) {
		super(origin, request, response, ostpVersion, context, packageName);
	}

	@Override
	public int execute(Object processor) {
		// Versions other than 011, 012 and 013 skip processing and return SERVICE_UNAVAILABLE
		// without touching the response.
		OstpError.Error error = OstpError.Error.SERVICE_UNAVAILABLE;
		if (mOstpVersion.equals(Ostp.VERSION_011) || mOstpVersion.equals(Ostp.VERSION_012)
				|| mOstpVersion.equals(Ostp.VERSION_013)) {
			try {
				error = ((OstpProcessor011) processor).Authenticate(this);
				((OSTPRespV011) getResponse()).setStatus(error.code());
			} catch (ClassCastException e) {
				// Reached when processor is not an OstpProcessor011 or the response is not an
				// OSTPRespV011; in the second case Authenticate has already run, but its result is
				// replaced.
				error = OstpError.Error.NOT_SUPPORTED;
			}
		}
		return error.code();
	}
}
