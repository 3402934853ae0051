package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.internal.em;

/**
 * Sends the room and status code from RoomUpdateNotifier to onJoinedRoom. The listener takes the
 * status first and the room second.
 */
public final class RoomJoinedNotifier extends RoomUpdateNotifier
{
    final em client2;

    public RoomJoinedNotifier(em client, RoomUpdateListener paramRoomUpdateListener, d paramDataHolder)
    {
        super(client, paramRoomUpdateListener, paramDataHolder);
        client2 = client;
    }

    @Override
    public final void invokeRoomUpdate(RoomUpdateListener paramRoomUpdateListener, Room paramRoom, int paramInt)
    {
        paramRoomUpdateListener.onJoinedRoom(paramInt, paramRoom);
    }
}
