/*
 * Stand-in for Play services' games service binder interface (IGamesService; outside code, not
 * served by a registry): the type argument of the games client.
 */
package com.google.android.gms.internal;

import android.os.IInterface;

public interface er extends IInterface {
}
