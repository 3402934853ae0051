/*
 * Base for queued OSTP work: each instance records its request and response messages (or raw
 * request and response strings), the creating thread, its creation time and a process-wide
 * sequential id. Subclasses implement execute to run against a processor and return an OstpError
 * code. JobQueue relies on the notified flag: finalizeJob sets it on the next waiting job before
 * notify, and addJob waits until it is set and then clears it. JobCreator copies origin, context
 * and package name from a parent job into per-command subclasses.
 */
package com.garletra.android.framework.job;

import com.garletra.ostp.Message;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Job {
	/** pending request */
	protected Message mRequest;
	/** outgoing response for the request */
	protected Message mResponse;
	/** calling thread */
	protected Thread mThread;
	/** request issue time */
	protected long mTimestamp;

	/** unique internal ID */
	protected int mId;

	/** generator of the unique IDs */
	protected static AtomicInteger mStaticId = new AtomicInteger(0);
	
	/** the context the job runs in */
	protected Object mContext;
	
	/** the version of OSTP the job is created for */
	protected String mOstpVersion;
	
	/**
	 * Origin of the request; JobCreator copies it from the parent job into each child job.
	 */
	protected String mOrigin;
	
	protected String mServerUrl;
	
	protected String mPackageName;
	
	protected String mRegistrationID;
	
	/**
	 * Handshake flag for JobQueue: finalizeJob sets it just before notify and addJob clears it
	 * after waking, so a notify that comes before the wait is not lost.
	 */
	protected boolean mIsNotified;

	protected String mStrRequest;
	
	protected String mStrResponse;
	
	protected String mRequestType;
	
	protected String mExDetails;
	
	protected List<String> mSyncedRegTokens;
	
	/**
	 * Constructor for message-based jobs; mStrRequest, mServerUrl and mRegistrationID stay null
	 * until set.
	 */
	public Job(String origin, Message request, Message response, String ostpVersion, Object context, String packageName) {
		mIsNotified = false;
		mOrigin = origin;
		mRequest = request;
		mResponse = response;
		mThread = Thread.currentThread();
		mTimestamp = System.currentTimeMillis();
		mOstpVersion = ostpVersion;
		mContext = context;
		mPackageName = packageName;
		// getAndIncrement keeps ids distinct across threads, starting at 0; after
		// Integer.MAX_VALUE jobs the counter wraps to negative values.
		mId = mStaticId.getAndIncrement();
	}
	
	/**
	 * Constructor for string-based jobs; mRequest, mResponse and mOstpVersion stay null, so these
	 * jobs cannot go through JobQueue.addJob, which reads the request command and the version.
	 */
	public Job(String origin, String serverUrl, String request, Object context, String packageName) {
		mOrigin = origin;
		mStrRequest = request;
		mServerUrl = serverUrl;
		mThread = Thread.currentThread();
		mTimestamp = System.currentTimeMillis();
		mContext = context;
		mPackageName = packageName;
		mId = mStaticId.getAndIncrement();
	}
	
	public String getOrigin() {
		return mOrigin;
	}
	
	public void setOrigin(final String origin) {
		mOrigin = origin;
	}
	
	public void setServerUrl(String serverUrl) {
		mServerUrl = serverUrl;
	}
	
	public void setPackageName(final String packageName) {
		mPackageName = packageName;
	}
	
	public void setRegistrationID(final String registrationID) {
		mRegistrationID = registrationID;
	}
	
	public String getServerUrl() {
		return mServerUrl;
	}
	
	public Thread getThread() {
		return mThread;
	}
	
	/**
	 * Execute the Job
	 */
	public abstract int execute(Object processor);
	
	public int getID() {
		return mId;
	}
	
	public long getTimestamp() {
		return mTimestamp;
	}
	
	public Message getRequest() {
		return mRequest;
	}
	
	public Message getResponse() {
		return mResponse;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	
	public String getRegistrationID() {
		return mRegistrationID;
	}
	
	public void setNotified(boolean isNotified) {
		mIsNotified = isNotified;
	}
	
	public boolean isNotified() {
		return mIsNotified;
	}
	
	/**
	 * With a null request, the command part prints as "null"; for example, id 3 and timestamp 1000
	 * give "null(3.1000)".
	 */
	public String toString() {
		return String.valueOf(mRequest == null ? null : mRequest.getCommand()) + "(" + mId + "." + mTimestamp + ")";
	}

	public String getOSTPVersion() 
	{
		return mOstpVersion;
	}

	public Object getContext() 
	{
		return mContext;
	}

	public String getStrRequest() {
		return mStrRequest;
	}

	public void setStrResponse(String response) {
		mStrResponse = response;
	}

	public String getStrResponse() {
		return mStrResponse;
	}
	
	public void setRequestType(String reqType) {
		mRequestType = reqType;
	}

	public String getRequestType() {
		return mRequestType;
	}

	public void setExDetails(String exDetails) {
		mExDetails = exDetails;
	}

	public String getExDetails() {
		return mExDetails;
	}

	public void setSyncedRegTokens(List<String> tokens) {
		mSyncedRegTokens = tokens;
	}

	public List<String> getSyncedRegTokens() {
		return mSyncedRegTokens;
	}
}
