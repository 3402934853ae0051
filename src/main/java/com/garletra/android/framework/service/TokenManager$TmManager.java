/*
 * Holds the TM agents that TokenManager works with, in three lists: connected agents that can
 * supply tokens, pending remote agents still waiting for a connection, and component names that
 * discovery has given up on. The constructor creates each listed local agent class by reflection
 * and binds it. TokenManager.tokens() later adds discovered remote agents to the pending list, and
 * the connection listener moves them to connected. hasAgent and isBlocked let discovery skip
 * services that are already connected or were abandoned.
 */
package com.garletra.android.framework.service;

import android.content.ComponentName;
import android.content.Context;

import com.garletra.android.framework.tm.ITmAgent;
import com.garletra.android.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TokenManager$TmManager {

	final String tag = TokenManager$TmManager.class.getSimpleName();
	// services that never connected and are no longer retried
	List<ComponentName> componentNames = new ArrayList<ComponentName>();
	List<ITmAgent> pendingAgents = new ArrayList<ITmAgent>();
	List<ITmAgent> connectedAgents = new ArrayList<ITmAgent>();
	private String[] agentClassNames = {
		"com.garletra.android.sample.tm.machineid.MachineIdTmAgent",
		"com.garletra.android.sample.tm.softpin.SoftPinLocalTmAgent",
		"com.garletra.android.sample.tm.voicekivox.VoiceLocalTmAgent",
		"com.garletra.android.sample.tm.facevisidon.FaceLocalTmAgent",
		"com.garletra.android.sample.tm.fpSamsung.FpSamsungLocalTmAgent",
		"com.garletra.android.sample.tm.fpMotorola.FpMotorolaLocalTmAgent",
		"com.garletra.android.sample.tm.gestureMandrake.GestureMandrakeTmAgent"
	};

	TokenManager$TmManager() {
		ITmAgent tmAgent;
		Context context = Fido.Instance().getApplicationContext();
		for(int i = 0; i < agentClassNames.length; ++i) {
			tmAgent = createAgent(agentClassNames[i], context);
			// An agent joins the connected list only when bindTm reports success; otherwise it is
			// dropped.
			if(null != tmAgent && tmAgent.bindTm()) {
				connectedAgents.add(tmAgent);
			}
		}		
	}
	
	/**
	 * Each class must implement ITmAgent and offer a static instance(Context) factory. A missing
	 * class, a wrong type or a factory that throws is logged and yields null, which the
	 * constructor skips.
	 */
	private ITmAgent createAgent(String tmClassName, Context context) {
		ITmAgent tmAgent = null;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends ITmAgent> tmAgentClass = 
						  (Class<? extends ITmAgent>) Class.forName(tmClassName).asSubclass(ITmAgent.class);
			Class<?>[] types = {Context.class};
			Method method = tmAgentClass.getMethod("instance", types);
			tmAgent = (ITmAgent)method.invoke(null, context);
		} catch (Exception exc) {
			Logger.e(tag, exc.toString());
		}
		
		return tmAgent;
	}

	final boolean hasAgent(ComponentName componentName) {
		boolean retval = false;
		for (ITmAgent agent : connectedAgents)
			if (agent.name().equals(componentName)) {
				retval = true;
				break;
			}
		return retval;
	}

	final boolean isBlocked(ComponentName componentName) {
		boolean retval = false;
		for (ComponentName pkgName : componentNames)
			if (pkgName.equals(componentName)) {
				retval = true;
				break;
			}
		return retval;
	}
}
