/*
 * Stand-in for the fingerprint sensor of a Samsung device, the part a run plays as the user:
 * which fingers are enrolled and which finger touches the sensor next. The device starts with
 * one enrolled finger, which the user puts on the sensor. The SpassFingerprint and
 * FingerprintManager stand-ins read it.
 */
package com.samsung.android.fingerprint;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FingerprintSensor {
    /** The system feature of a device with the fingerprint service. */
    public static final String FEATURE = "com.sec.feature.fingerprint_manager_service";
    /** Nobody touches the sensor. */
    public static final int NO_TOUCH = -1;
    /** A finger that is not enrolled touches the sensor. */
    public static final int UNKNOWN_FINGER = -2;

    /** Identify statuses of the Pass SDK. */
    static final int STATUS_SUCCESS = 0;
    static final int STATUS_NO_MATCH = 16;

    private static final SecureRandom random = new SecureRandom();
    private static final List<byte[]> templates = new ArrayList<byte[]>();
    private static byte[] userId;
    private static int nextFinger;
    private static byte[] identified;
    private static boolean customizedDialog;

    static {
        reset();
    }

    private FingerprintSensor() {
    }

    /** A device with one enrolled finger, which the user puts on the sensor. */
    public static synchronized void reset() {
        templates.clear();
        userId = newId();
        templates.add(newId());
        nextFinger = 0;
        identified = null;
        customizedDialog = true;
    }

    /** Enrolls one more finger and returns its index. */
    public static synchronized int enrollFinger() {
        templates.add(newId());
        return templates.size() - 1;
    }

    /**
     * Removes an enrolled finger; its template is gone from the sensor. Without fingers the
     * sensor's user profile is gone too, and a new one starts with the next enrollment.
     */
    public static synchronized void removeFinger(int finger) {
        templates.set(finger, null);
        if (!hasEnrolledFinger()) {
            userId = newId();
        }
    }

    /** The finger (index, NO_TOUCH or UNKNOWN_FINGER) the user puts on the sensor next. */
    public static synchronized void touchWith(int finger) {
        nextFinger = finger;
    }

    public static synchronized void setCustomizedDialogSupported(boolean supported) {
        customizedDialog = supported;
    }

    public static synchronized boolean isCustomizedDialogSupported() {
        return customizedDialog;
    }

    public static synchronized boolean hasEnrolledFinger() {
        for (byte[] template : templates) {
            if (template != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * One touch: the identify status, or null when nobody touches. An identified finger is
     * remembered for the trustlet.
     */
    public static synchronized Integer touch() {
        if (nextFinger == NO_TOUCH) {
            return null;
        }
        byte[] template = nextFinger >= 0 && nextFinger < templates.size() ? templates.get(nextFinger) : null;
        identified = template;
        return template != null ? STATUS_SUCCESS : STATUS_NO_MATCH;
    }

    /** Template of the last identified finger, or null. */
    static synchronized byte[] identifiedTemplate() {
        return identified;
    }

    static synchronized byte[] userId() {
        return userId;
    }

    /** True for the sensor's user id and the templates of enrolled fingers. */
    static synchronized boolean isKnownId(byte[] id) {
        if (Arrays.equals(id, userId)) {
            return true;
        }
        for (byte[] template : templates) {
            if (Arrays.equals(id, template)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] newId() {
        byte[] id = new byte[16];
        random.nextBytes(id);
        return id;
    }
}
