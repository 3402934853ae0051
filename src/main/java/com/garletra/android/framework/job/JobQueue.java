package com.garletra.android.framework.job;

import com.garletra.ostp.Message;
import com.garletra.ostp.Ostp;
import com.garletra.ostp.CommandType;
import com.garletra.ostp.types.OstpError;
import com.garletra.ostp.types.OstpException;
import com.garletra.ostp.v011.OSTPRespV011;

import java.util.LinkedList;

public class JobQueue {
	
	/**
	 * Shared FIFO of jobs; only the head may run, and every access locks this list.
	 */
	private static LinkedList<Job> pendingJobs = new LinkedList<Job>();
	
	public static Job validateJob(Job job) throws OstpException
	{
		if(job == null){
			throw new OstpException(OstpError.Error.NOT_SUPPORTED);
		}
		
		Message reqMsg = job.getRequest();
		if(reqMsg == null){
			throw new OstpException(OstpError.Error.NOT_SUPPORTED);		
		}
		
		Message response = job.getResponse();
		if(response == null){
			throw new OstpException(OstpError.Error.NOT_SUPPORTED);				
		}
		
		CommandType cmd = job.getRequest().getCommand();
		if(cmd == null){
			throw new OstpException(OstpError.Error.NOT_SUPPORTED);							
		}
		return job;
	}
	
	/**
	 * Add a job to the queue. If the job cannot execute immediately (there are jobs in the queue) the calling thread will be suspended
	 * 
	 * @param job the job to be executed
	 */
	public static int addJob(Job job) 
	{
		boolean wait = false;
		OstpError.Error error = OstpError.Error.SUCCESS;
		
		synchronized (pendingJobs) {
			// Dereferences request and command so a job lacking either throws before it is queued.
			job.getRequest().getCommand().ordinal();
			pendingJobs.addLast(job);
			// Only a job entering an empty queue proceeds at once; later ones block until
			// finalizeJob wakes them.
			wait = pendingJobs.size() > 1;
		}
			
		if (wait) 
		{
			synchronized(job)
			{
				// The flag covers a notify that arrived before this thread took the job's lock,
				// and a wakeup without one.
				while(!job.isNotified())
				{
					try {
						job.wait();
					} 
					catch (InterruptedException e) 
					{
						error = OstpError.Error.CANCELED;
						break;
					}
				}
				job.setNotified(false);
			}
		} 
		
		// Only these versions carry an OSTPRespV011 response to hold the status.
		if (job.getOSTPVersion().equals(Ostp.VERSION_011) || job.getOSTPVersion().equals(Ostp.VERSION_012)
				|| job.getOSTPVersion().equals(Ostp.VERSION_013)) 
		{
			((OSTPRespV011)job.getResponse()).setStatus(error.code());
		}
		return error.code();
	}	

	/**
	 * Must run when a job finishes, or every job queued behind it keeps waiting. Jobs not in the
	 * queue are ignored.
	 */
	public static void finalizeJob(Job job) {
		synchronized (pendingJobs) {
			if (pendingJobs.contains(job)) {
				pendingJobs.remove(job);
				if (!pendingJobs.isEmpty()) {
					Job nextJob = pendingJobs.getFirst();
					synchronized (nextJob) {
						nextJob.setNotified(true);
						nextJob.notify();
					}
				}
			}
		}
	}
}
