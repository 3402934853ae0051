/*
 * Stand-in for the Play Games API's RoomUpdateListener (outside code, not served by a registry).
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RoomUpdateListener {
    void onJoinedRoom(int statusCode, Room room);

    void onLeftRoom(int statusCode, String roomId);
}
