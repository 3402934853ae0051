/*
 * Stand-in for a third-party token module app (another app on the device, not available here):
 * a bound service that offers one silent token through ITMService, as TMServiceImpl over
 * TMApi. A run installs it with Robolectric's package manager (action
 * com.garletra.android.framework.FIDO_INTENT_TM_ENUM, meta-data API = 1).
 */
package com.example.devicekey;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garletra.android.framework.tm.TMApi;
import com.garletra.android.framework.tm.TMServiceImpl;

public class DeviceKeyService extends Service {
    private static final DeviceKeyModule module = new DeviceKeyModule();

    @Override
    public IBinder onBind(Intent intent) {
        return new TMServiceImpl(new TMApi(module, this));
    }
}
