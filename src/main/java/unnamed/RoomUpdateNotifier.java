/*
 * Base for room-update callbacks that arrive as a holder. Its a passes the holder to em.a for a
 * Room, reads the holder's status code, and hands both with the cast listener to invokeRoomUpdate.
 * Subclasses pick the listener method.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

public abstract class RoomUpdateNotifier extends de<er>.c<RoomUpdateListener>
{
    final em client;

    RoomUpdateNotifier(em client, RoomUpdateListener listener, d holder)
    {
        client.super(listener, holder);
        this.client = client;
    }

    protected abstract void invokeRoomUpdate(RoomUpdateListener listener, Room room, int statusCode);

    @Override
    protected void a(Object listener, d holder)
    {
        // Java evaluates the arguments left to right, so em.a runs before getStatusCode is read.
        invokeRoomUpdate((RoomUpdateListener)listener, em.a(holder), holder.getStatusCode());
    }
}
