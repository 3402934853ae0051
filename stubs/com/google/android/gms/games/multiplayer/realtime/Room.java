/*
 * Stand-in for the Play Games API's Room (outside code, not served by a registry).
 */
package com.google.android.gms.games.multiplayer.realtime;

public final class Room {
    private final String roomId;

    public Room(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
