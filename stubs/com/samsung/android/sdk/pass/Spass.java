/*
 * Stand-in for the Samsung Pass SDK's Spass (device SDK, not served by a registry): answers as a
 * Samsung device with a fingerprint sensor does, once the device reports the fingerprint service
 * feature.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.fingerprint.FingerprintSensor;
import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {
    public static final int DEVICE_FINGERPRINT = 0;
    public static final int DEVICE_FINGERPRINT_FINGER_INDEX = 1;
    public static final int DEVICE_FINGERPRINT_CUSTOMIZED_DIALOG = 2;
    public static final int DEVICE_FINGERPRINT_UNIQUE_ID = 3;

    private boolean initialized;

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!context.getPackageManager().hasSystemFeature(FingerprintSensor.FEATURE)) {
            throw new SsdkUnsupportedException("This device does not have a fingerprint sensor.",
                    SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
        }
        initialized = true;
    }

    public boolean isFeatureEnabled(int type) {
        if (!initialized) {
            return false;
        }
        switch (type) {
            case DEVICE_FINGERPRINT:
            case DEVICE_FINGERPRINT_FINGER_INDEX:
            case DEVICE_FINGERPRINT_UNIQUE_ID:
                return true;
            case DEVICE_FINGERPRINT_CUSTOMIZED_DIALOG:
                return FingerprintSensor.isCustomizedDialogSupported();
            default:
                throw new IllegalArgumentException("Unknown feature " + type);
        }
    }
}
