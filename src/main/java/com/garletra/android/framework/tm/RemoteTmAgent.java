/*
 * Connects to a token manager that runs as a separate service, located through a ResolveInfo, and
 * exposes it as an ITmAgent. bindTm asks Android to bind; when the connection arrives, the
 * callback converts the binder with asInterface. It then fetches the token ids, fills tokenMap
 * with one RemoteTokenApi per tuid and tells the listener. service and tokenMap are shared state,
 * reachable from outside through requireService and getTokenMap. service stays null until the
 * connection arrives and is set to null again on disconnect.
 */
package com.garletra.android.framework.tm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.RemoteException;

import com.garletra.android.framework.service.Fido;
import com.garletra.android.framework.service.TokenManager$TmManager$TmConnectionListener;
import com.garletra.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.RemoteTmApi;
import unnamed.RemoteTokenApi;

public class RemoteTmAgent implements ITmAgent {

	/** Debug log tag */
	protected static final String TAG = "RemoteTmAgent";

	// Application context.
	Context context;

	// Token Manager service.
	ITMService service;

	// Tm event listener.
	TokenManager$TmManager$TmConnectionListener listener;

	// Pending count to TM agent service.
	private int pendingCount = 0;

	// ResolveInfo of remote Token agent service.
	private ResolveInfo resolveInfo;

	// Tokens of the Tm, by tuid.
	private Map<String, ITokenApi> tokenMap = new HashMap<String, ITokenApi>();

	// Service Connection callback that enumerates all Tokens supported by the Tm.
	ServiceConnection connection = new ServiceConnection() {

		final public void onServiceConnected(ComponentName name, IBinder binder) {
			Logger.v(TAG, "onServiceConnected(" + name + ")");

			service = ITMService$Stub.asInterface(binder);
			// When asInterface returns null, no tokens are loaded and the listener is not told of
			// a connection.
			if (service != null) {

				List<String> tuidList = new ArrayList<String>();
				try {
					service.tokens(tuidList);

					for (String tuid: tuidList) {
						// A duplicate tuid replaces the earlier entry; entries already in the map
						// from an earlier connection are not removed here.
						tokenMap.put(tuid, new RemoteTokenApi(RemoteTmAgent.this, tuid));
					}

				} catch (Exception e) {
					Logger.e(TAG, e);
					Logger.e(TAG, "getAllTokens() - exception:" + e.getMessage());
				}

				listener.onTmConnected(RemoteTmAgent.this);
			}
		}

		final public void onServiceDisconnected(ComponentName name) {
			Logger.v(TAG, "onServiceDisconnected()");

			service = null;
			// Android throws IllegalArgumentException from unbindService when this connection is
			// not bound, which unbindTm catches.
			context.unbindService(this);
			listener.onTmDisconnected(RemoteTmAgent.this);
		}
	};

	public static Map<String, ITokenApi> getTokenMap(RemoteTmAgent agent) {
		return agent.tokenMap;
	}

	// Returns the connected service, or fails when the Tm is not connected.
	public static ITMService requireService(RemoteTmAgent agent) throws RemoteException {
		if (agent.service == null) {
			// A bare RemoteException lets callers treat a missing connection like a failed remote
			// call.
			throw new RemoteException();
		}
		return agent.service;
	}

	public RemoteTmAgent(ResolveInfo info, TokenManager$TmManager$TmConnectionListener listener) {

		this.resolveInfo = info;
		this.context = Fido.Instance().getApplicationContext();
		this.tokenMap = new HashMap<String, ITokenApi>();
		this.listener = listener;
	}


	/* ---------- ITmAgent API ------------- */

	public ComponentName name() {
		return new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
	}

	public Drawable icon() {
		Drawable icon = null;

		PackageManager pm = Fido.Instance().getPackageManager();
		try {
			// A service that cannot be found leaves the icon null instead of failing.
			ServiceInfo info = pm.getServiceInfo(name(), 0);
			icon = info.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.v(TAG, "failed to load icon for " + name() + ". error=" + e.getMessage());
		}
		return icon;
	}

	public boolean bindTm() {
		Logger.v(TAG, "bind TM " + ITMService.class.getName());
		ComponentName componentName = name();
		Logger.v(TAG, "Service=" + componentName);

		// The result only says whether the bind request was accepted; tokens appear later, when
		// onServiceConnected runs. BIND_AUTO_CREATE starts the service if it is not running.
		return context.bindService(new Intent().setClassName(componentName.getPackageName(),componentName.getClassName()), connection, Context.BIND_AUTO_CREATE);
	}

	public void unbindTm() {
		Logger.v(TAG, "unbindTm()");
		Logger.v(TAG, "unbind TM " + ITMService.class.getName());
		ComponentName componentName = name();
		Logger.v(TAG, "Service=" + componentName);

		try
		{
			// Runs the same teardown as a system disconnect: clears service, unbinds and notifies
			// the listener.
			connection.onServiceDisconnected(componentName);
		} catch (IllegalArgumentException exc) {
			Logger.v(TAG, exc.getMessage());
		}
	}

	public ITMApi tm() {
		// Builds a new wrapper around this agent on every call and does not check that the service
		// is connected.
		return new RemoteTmApi(this);
	}

	public int getPendingCount() {
		return pendingCount;
	}

	public void incrementPendingCount() {
		++pendingCount;
	}

}
