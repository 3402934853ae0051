package com.garletra.android.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;

import java.util.List;

/**
 * The class checks the valid of the service installation and the client version.
 */
public final class Version {
	public static final String COMPANY_NAME="Example Company";
	/*
	 * Perform a package check on the calling application. Verify that the calling app is from same comapny.
	 */
	public static boolean authorizeTmServiceClient(Context ctx) {
		String myPackage = ctx.getPackageName();
		
		if (myPackage.startsWith("com.dorrotro.")) return true;
		PackageManager pm = ctx.getPackageManager();
		
		final String callingPackage = pm.getPackagesForUid(Binder.getCallingUid())[0];
		if (callingPackage.startsWith("com.dorrotro.")) return true;
		
		return false;
	}
	
	
	/*
	 * Collects the packages that offer the given service action with API level 1 or higher.
	 * Returns -1 if no service resolves, 1 if none qualifies, else 0.
	 */
	public static int checkServiceVersion(Context context, String actionName,List<String> serviceList)
	{
		Intent intent = new Intent(actionName);
        PackageManager pm = context.getPackageManager();
        if (pm == null) return 0;

        List<ResolveInfo> l = pm.queryIntentServices(intent,PackageManager.GET_INTENT_FILTERS);
        if (l == null || l.size() == 0) return -1;
        ComponentName cmp;
        for (ResolveInfo resolveInfo : l) {
            if (!resolveInfo.serviceInfo.packageName.startsWith("com.dorrotro."))
                continue;
             cmp = new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
            if (1 > getServiceApiLevel(context, cmp)) continue;
            serviceList.add(resolveInfo.serviceInfo.packageName);
        }

        return serviceList.size()==0 ? 1 : 0;
	}
    
	private static int getServiceApiLevel(Context context, ComponentName serviceComponent) {
        int apiLevel_ = -1;
		try {
			apiLevel_ = context.getPackageManager().getServiceInfo(serviceComponent, PackageManager.GET_META_DATA).metaData
					.getInt("API");
			if (apiLevel_ <= 0)
				apiLevel_ = 1;
		} catch (Exception e) {
			// service or its meta-data not found
		}
		return apiLevel_;
	}
	
	/*
	 * Returns 1 if the service's API level is above 1, else 0.
	 */
	 public static int checkTmVersion(Context context,ComponentName serviceComponent){
	int apiLevel_ = getServiceApiLevel(context,serviceComponent);
	if (apiLevel_ <= 1)
		return 0;
	return 1;
}
	private Version() {
	}
}
