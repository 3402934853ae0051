/*
 * Bundles a string, an optional Integer result, an activity and a locking flag that starts true,
 * and keeps a static registry that maps generated integer ids to lock objects. acquireLockId
 * stores an object and returns its id, getLock looks it up and releaseLockId removes it; getLock
 * returns null once the id is released.
 */
package com.garletra.android.utils;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SharedObject implements Parcelable {

	private static final String TAG = SharedObject.class.getSimpleName();

	public static final int INVALID_ID = 0;
	public final static String LOCK_ID = "LOCK";

	private static Map<Integer, Object> mLocks = new HashMap<>(4);
	private static AtomicInteger mLockId = new AtomicInteger(0);
	private boolean isLocking;
	private String mObject;
	private Integer mResult;
	private Activity mActivity;
	public Object tmpObject;

	public static int acquireLockId(Object aLock) {
		// The counter starts at 0 and is incremented before use, so the first id is 1 and
		// INVALID_ID is not produced by normal counting.
		int lockId = mLockId.incrementAndGet();
		Logger.i(TAG, "acquireLockId - " + lockId);
		mLocks.put(lockId, aLock);
		return lockId;
	}

	public static void releaseLockId(int id) {
		mLocks.remove(id);
	}

	public static Object getLock(int id) {
		return mLocks.get(id);
	}

	public SharedObject(String obj) {
		isLocking = true;
		mObject = obj;
		mResult = null;
		mActivity = null;
	}

	public SharedObject(String obj, Integer res) {
		isLocking = true;
		mObject = obj;
		mResult = res;
		mActivity = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing; the object's state is not parcelled.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public void setObject(String obj) {
		this.mObject = obj;
	}

	public void setResult(Integer res) {
		this.mResult = res;
	}

	public String object() {
		return mObject;
	}

	public Integer result() {
		return mResult;
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	public Activity activity() {
		return mActivity;
	}

	public boolean isLocking() {
		return isLocking;
	}

	public void setLocking(boolean lock) {
		this.isLocking = lock;
	}
}
