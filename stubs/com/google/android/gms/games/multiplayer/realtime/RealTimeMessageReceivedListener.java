/*
 * Stand-in for the Play Games API's RealTimeMessageReceivedListener (outside code, not served by a registry).
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
