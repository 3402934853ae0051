/*
 * Stand-in for the Samsung SDK's SsdkUnsupportedException (device SDK, not served by a
 * registry): thrown by Spass.initialize on a device without the fingerprint service.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    private static final long serialVersionUID = 1L;

    public static final int VENDOR_NOT_SUPPORTED = 0;
    public static final int DEVICE_NOT_SUPPORTED = 1;

    private final int type;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
