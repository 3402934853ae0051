/*
 * Keeps TmManager's agent lists and the shared token map in step with a remote agent's connection
 * callbacks, under the TokenManager lock that tokens() also holds. A connect moves the agent from
 * pending to connected; a disconnect drops it and the tokens it supplied.
 */
package com.garletra.android.framework.service;

import com.garletra.android.framework.tm.RemoteTmAgent;
import com.garletra.android.utils.Logger;

import java.util.Iterator;
import java.util.Map;

public class TokenManager$TmManager$TmConnectionListener {
	
	final TokenManager$TmManager manager;

	public TokenManager$TmManager$TmConnectionListener(TokenManager$TmManager manager) {
		this.manager = manager;
	}

	public void onTmConnected(RemoteTmAgent agent) {
		Logger.i(manager.tag, "onTmConnected.");
		synchronized (TokenManager.instance().lock) {
			manager.pendingAgents.remove(agent);
			manager.connectedAgents.add(agent);
		}
	}

	public void onTmDisconnected(RemoteTmAgent agent) {
		Logger.i(manager.tag, "onTmDisconnected.");
		synchronized (TokenManager.instance().lock) {
			manager.connectedAgents.remove(agent);
			// remove tokens for agent
			Iterator<Map.Entry<String, TokenManager$Token>> entries = TokenManager.instance().tokenMap
					.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, TokenManager$Token> entry = entries.next();
				// The comparison is by reference, so only tokens created with this exact agent
				// object are removed. Removal goes through the iterator so the map is not changed
				// behind the loop.
				if ((entry.getValue()).agent == agent)
					entries.remove();
			}
		}
	}
}
