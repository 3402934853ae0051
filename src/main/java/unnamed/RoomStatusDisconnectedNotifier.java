/*
 * Completes RoomStatusNotifier by forwarding the room it builds to onDisconnectedFromRoom. The
 * holder passes unchanged to the base constructor.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.internal.em;

public final class RoomStatusDisconnectedNotifier extends RoomStatusNotifier
{
    final em client;

    RoomStatusDisconnectedNotifier(em client, RoomStatusUpdateListener listener, d holder)
    {
        super(client, listener, holder);
        this.client = client;
    }

    @Override
    public final void invokeRoomStatus(RoomStatusUpdateListener listener, Room room)
    {
        // Receives a Room that RoomStatusNotifier obtained from em.a.
        listener.onDisconnectedFromRoom(room);
    }
}
