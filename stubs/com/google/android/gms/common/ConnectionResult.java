/*
 * Stand-in for Google Play services' ConnectionResult (outside code, not served by a registry):
 * only the member this project reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
