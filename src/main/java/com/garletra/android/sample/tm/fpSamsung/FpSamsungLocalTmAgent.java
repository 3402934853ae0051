/*
 * Builds an agent around SamsungCore. The private constructor initialises the core in a folder
 * under the app's files directory, then fills the inherited mTm, mInfo and mIcon fields. instance
 * hands out one cached agent.
 */
package com.garletra.android.sample.tm.fpSamsung;

import android.content.ComponentName;
import android.content.Context;

import com.garletra.android.framework.tm.LocalTmAgent;
import com.garletra.android.framework.tm.TMApi;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.Logger;

public class FpSamsungLocalTmAgent extends LocalTmAgent {
    public static final String TAG = FpSamsungLocalTmAgent.class.getSimpleName();

    private FpSamsungLocalTmAgent(Context context) {
    	try {
            SamsungCore core = SamsungCore.instance();
            
            // A null context throws NullPointerException, which the TmException catch does not
            // handle, so it reaches the caller of instance.
            if(context == null) {
            	throw new NullPointerException("Applicatioin contex is null");
            }

            core.initialize(context.getFilesDir().toString()+"/"+FpSamsungLocalTmAgent.class.getSimpleName()+"_buildin", null, context);

            mTm = new TMApi(core, context);
            mInfo = new ComponentName(context.getPackageName(), FpSamsungLocalTmAgent.class.getName());
            mIcon = context.getResources().getDrawable(R.drawable.fpsamsung_icon);
		} catch (TmException e) {
			Logger.e(TAG, e);
		}        
    }
    
    private static FpSamsungLocalTmAgent mService = null;
    /**
     * The first call whose core starts builds the instance. Later calls return it and ignore
     * their argument; after a failed start the next call tries again.
     */
    public static FpSamsungLocalTmAgent instance(Context context) {
    	if(mService != null)
    		return mService;
    	
    	FpSamsungLocalTmAgent agent = new FpSamsungLocalTmAgent(context);
    	if(agent.mTm != null)
    		mService = agent;
    	return agent;
    }

}
