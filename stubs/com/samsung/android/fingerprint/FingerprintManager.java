/*
 * Stand-in for Samsung's FingerprintManager (device framework, not served by a registry): the
 * fingerprint service of a device, version 1.1. processFIDO hands the request to the device's
 * FIDO trustlet (FidoTrustlet).
 */
package com.samsung.android.fingerprint;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

public class FingerprintManager {

    public static class FingerprintClientSpecBuilder {
        private final String appName;

        public FingerprintClientSpecBuilder(String appName) {
            this.appName = appName;
        }

        public Bundle build() {
            Bundle spec = new Bundle();
            spec.putString("appName", appName);
            return spec;
        }
    }

    private static FingerprintManager instance;

    public static synchronized FingerprintManager getInstance(Context context) {
        if (instance == null) {
            instance = new FingerprintManager();
        }
        return instance;
    }

    public int getVersion() {
        return 0x01010000;
    }

    public IBinder registerClient(IFingerprintClient client, Bundle spec) {
        return new Binder();
    }

    public void unregisterClient(IBinder token) {
    }

    public byte[] processFIDO(Context context, IBinder token, String permission, byte[] request) {
        return FidoTrustlet.process(request);
    }

    /** The service gives no extra feedback text for a touch. */
    public String getLastImageQualityMessage(Context context) {
        return null;
    }

    /** The service gives no feedback image for a touch. */
    public int getLastImageQuality(Context context) {
        return 0;
    }

    /** The service gives no feedback animation for a touch. */
    public static AnimationDrawable getImageQualityAnimation(int quality, Context context) {
        return null;
    }
}
