package com.garletra.android.framework.tm;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import com.garletra.android.utils.Logger;

/**
 * In-process agent. No service is bound, so mTm and mInfo must be set before bindTm.
 */
public class LocalTmAgent implements ITmAgent {

	private static final String TAG = LocalTmAgent.class.getSimpleName();

	// Flag indicates that Tm is bound.
	private boolean mIsBound = false;
	// Number of outstanding calls to this Tm.
	private int mPendingCount = 0;

	// DSM API interface to Tm.
	protected ITMApi mTm = null;

	// Token information
	protected ComponentName mInfo = null;

	// Tm icon
	protected Drawable mIcon = null;


	/* ---------- ITmAgent API ------------- */

	public ComponentName name() {
		return mInfo;
	}

	public Drawable icon() {
		return mIcon;
	}

	public boolean bindTm() {
		Logger.v(TAG, "bind TM " + ITMService.class.getName());
		Logger.v(TAG, "Service=" + mInfo);

		// Binding succeeds only when both mTm and mInfo are set; until then tm() keeps throwing.
		mIsBound = (mTm != null && mInfo != null);
		return mIsBound;
	}

	/**
	 * Only logs, so mIsBound stays as it was.
	 */
	public void unbindTm() {
		Logger.v(TAG, "unbind TM " + ITMService.class.getName());
		Logger.v(TAG, "Service=" + mInfo);
	}

	public ITMApi tm() {
		if (!mIsBound) {
			throw new IllegalStateException("Need to bind Tm first.");
		}
		return mTm;
	}

	public int getPendingCount() {
		return mPendingCount;
	}

	/**
	 * The count only ever increases in this class.
	 */
	public void incrementPendingCount() {
		++mPendingCount;
	}
}
