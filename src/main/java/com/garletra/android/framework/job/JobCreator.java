/*
 * Builds the command-specific job for a request, taking origin and package name from the parent
 * job, and also its context for register and authenticate.
 */
package com.garletra.android.framework.job;

import com.garletra.ostp.Message;
import com.garletra.ostp.CommandType;
import com.garletra.ostp.types.OstpError;
import com.garletra.ostp.types.OstpException;

public class JobCreator 
{
	public static Job CreateJob(Job parentJob, Message request, Message response, String ostpVersion) throws OstpException
	{
		Job job = null;
		
		// A null request is reported as NOT_SUPPORTED; parentJob and the request's command must be
		// non-null, because switching on a null enum throws NullPointerException.
		if(request == null){
			throw new OstpException(OstpError.Error.NOT_SUPPORTED);
		}
		
		switch (request.getCommand()) 
		{
		case Dereg:
			// Deregistration jobs receive no context from the parent.
			job = new DeregisterJob(parentJob.getOrigin(), request, response, ostpVersion, parentJob.getPackageName());
			break;
		case Reg:
			job = new RegisterJob(parentJob.getOrigin(), request, response, ostpVersion, parentJob.getContext(), parentJob.getPackageName());
			break;
		case Auth:
			job = new AuthJob(parentJob.getOrigin(), request, response, ostpVersion, parentJob.getContext(), parentJob.getPackageName());		
			break;
		default:
			// Any command other than Dereg, Reg or Auth is rejected with an unchecked exception
			// rather than an OstpException.
			throw new EnumConstantNotPresentException(CommandType.class, "request command type not found");
		}
		return job;
	}
}
