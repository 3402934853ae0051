/*
 * Checks Version.checkServiceVersion against services registered in Robolectric's package manager
 * for one intent action. The helper adds a service that answers the action, with or without an
 * integer "API" meta-data entry, and the test grows that set step by step, reading both the
 * returned code and the package list the call fills.
 */
package com.garletra.android.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.garletra.android.HostRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class VersionTest {

    static final String ACTION = "com.dorrotro.action.TM";

    /**
     * A null api leaves metaData unset, so the service has no API entry at all rather than a zero;
     * the component class is the package name plus ".Service".
     */
    static void install(String packageName, Integer api) {
        ComponentName name = new ComponentName(packageName, packageName + ".Service");
        ServiceInfo info = new ServiceInfo();
        info.packageName = packageName;
        info.name = name.getClassName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        if (api != null) {
            info.metaData = new Bundle();
            info.metaData.putInt("API", api);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateService(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(name, new IntentFilter(ACTION));
    }

    @Test
    public void onlyTheCompanysServicesWithAnApiLevelAreListed() {
        List<String> services = new ArrayList<String>();
        assertEquals(-1, Version.checkServiceVersion(RuntimeEnvironment.getApplication(), ACTION, services));

        // A foreign package with API 2 and a company package without an API entry give 1; adding
        // com.dorrotro.tm.pin with API 0 gives 0, and the reused list then names only that
        // package.
        install("com.other.tm", 2);
        install("com.dorrotro.tm.old", null);
        assertEquals(1, Version.checkServiceVersion(RuntimeEnvironment.getApplication(), ACTION, services));

        install("com.dorrotro.tm.pin", 0);
        assertEquals(0, Version.checkServiceVersion(RuntimeEnvironment.getApplication(), ACTION, services));
        assertEquals("[com.dorrotro.tm.pin]", services.toString());
    }
}
