/*
 * Stand-in for Play services' GamesLog (outside code, not served by a registry).
 */
package com.google.android.gms.internal;

import android.util.Log;

public final class ep {
    private ep() {
    }

    /** A debug message. */
    public static void b(String tag, String message) {
        Log.d(tag, message);
    }
}
