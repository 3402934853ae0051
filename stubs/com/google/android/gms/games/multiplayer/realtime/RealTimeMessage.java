/*
 * Stand-in for the Play Games API's RealTimeMessage (outside code, not served by a registry).
 */
package com.google.android.gms.games.multiplayer.realtime;

public final class RealTimeMessage {
    private final String senderParticipantId;

    public RealTimeMessage(String senderParticipantId) {
        this.senderParticipantId = senderParticipantId;
    }

    public String getSenderParticipantId() {
        return senderParticipantId;
    }
}
