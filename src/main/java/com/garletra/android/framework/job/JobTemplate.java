/*
 * A string-based job whose execute ignores the processor and always returns the FAILURE error
 * code.
 */
package com.garletra.android.framework.job;

import com.garletra.ostp.types.OstpError;

public class JobTemplate extends Job {

	public JobTemplate(String origin, String serverUrl, String request, Object context, String packageName) {
		super(origin, serverUrl, request, context, packageName);
	}

	@Override
	public int execute(Object processor) {
		return OstpError.Error.FAILURE.code();
	}
}
