/*
 * Stand-in for the Play Games API's OnInvitationReceivedListener (outside code, not served by a registry).
 */
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);
}
