/*
 * Stand-in for Play services' Preconditions (outside code, not served by a registry).
 */
package com.google.android.gms.internal;

public final class dm {
    private dm() {
    }

    /** The reference, or a NullPointerException with the message when it is null. */
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
