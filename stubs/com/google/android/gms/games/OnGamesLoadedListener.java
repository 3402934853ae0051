/*
 * Stand-in for the Play Games API's OnGamesLoadedListener (outside code, not served by a registry).
 */
package com.google.android.gms.games;

public interface OnGamesLoadedListener {
    void onGamesLoaded(int statusCode, GameBuffer buffer);
}
