/*
 * Completes RoomUpdateNotifier by sending the room and status code to onJoinedRoom. The holder
 * goes to the base constructor unchanged.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.internal.em;

public final class RoomJoinedNotifier extends RoomUpdateNotifier
{
    final em client;

    public RoomJoinedNotifier(em client, RoomUpdateListener listener, d holder)
    {
        super(client, listener, holder);
        this.client = client;
    }

    @Override
    public final void invokeRoomUpdate(RoomUpdateListener listener, Room room, int statusCode)
    {
        // The status code comes first here, the reverse of the parameter order in
        // invokeRoomUpdate.
        listener.onJoinedRoom(statusCode, room);
    }
}
