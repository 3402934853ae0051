/*
 * Base for room-status callbacks that arrive as a holder. Its a passes the holder to em.a and
 * hands the returned Room, with the cast listener, to invokeRoomStatus. Subclasses choose which
 * listener method gets the room.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

public abstract class RoomStatusNotifier extends de<er>.c<RoomStatusUpdateListener>
{
    final em client;

    RoomStatusNotifier(em client, RoomStatusUpdateListener listener, d holder)
    {
        client.super(listener, holder);
        this.client = client;
    }

    /**
     * Each subclass implements this with a single call on the listener.
     */
    protected abstract void invokeRoomStatus(RoomStatusUpdateListener listener, Room room);

    @Override
    protected void a(Object listener, d holder)
    {
        invokeRoomStatus((RoomStatusUpdateListener)listener, em.a(holder));
    }
}
