/*
 * Stand-in for the Play Games API's Invitation (outside code, not served by a registry).
 */
package com.google.android.gms.games.multiplayer;

public final class Invitation {
    private final String invitationId;

    public Invitation(String invitationId) {
        this.invitationId = invitationId;
    }

    public String getInvitationId() {
        return invitationId;
    }

    /** A copy that stays valid after its buffer is closed. */
    public Invitation freeze() {
        return new Invitation(invitationId);
    }
}
