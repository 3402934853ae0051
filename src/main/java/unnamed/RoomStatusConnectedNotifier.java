/*
 * Completes RoomStatusNotifier by forwarding the room it builds to onConnectedToRoom. The holder
 * passes unchanged to the base constructor.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.internal.em;

public final class RoomStatusConnectedNotifier extends RoomStatusNotifier
{
    final em client;

    RoomStatusConnectedNotifier(em client, RoomStatusUpdateListener listener, d holder)
    {
        super(client, listener, holder);
        this.client = client;
    }

    @Override
    public final void invokeRoomStatus(RoomStatusUpdateListener listener, Room room)
    {
        // Receives a Room that RoomStatusNotifier obtained from em.a.
        listener.onConnectedToRoom(room);
    }
}
