/*
 * Stand-in for the Play Games API's OnInvitationsLoadedListener (outside code, not served by a registry).
 */
package com.google.android.gms.games.multiplayer;

public interface OnInvitationsLoadedListener {
    void onInvitationsLoaded(int statusCode, InvitationBuffer buffer);
}
