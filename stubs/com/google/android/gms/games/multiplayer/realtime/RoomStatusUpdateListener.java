/*
 * Stand-in for the Play Games API's RoomStatusUpdateListener (outside code, not served by a registry).
 */
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public interface RoomStatusUpdateListener {
    void onConnectedToRoom(Room room);

    void onDisconnectedFromRoom(Room room);

    void onP2PConnected(String participantId);

    void onP2PDisconnected(String participantId);

    void onPeerDeclined(Room room, List<String> participantIds);

    void onPeersConnected(Room room, List<String> participantIds);
}
