package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

/**
 * Base for room-update callbacks backed by a data holder. Subclasses choose the listener method
 * and receive the room from em.a plus the holder's status code.
 */
public abstract class RoomUpdateNotifier extends de<er>.c<RoomUpdateListener>
{
    final em client;

    RoomUpdateNotifier(em client, RoomUpdateListener paramRoomUpdateListener, d paramDataHolder)
    {
        client.super(paramRoomUpdateListener, paramDataHolder);
        this.client = client;
    }

    protected abstract void invokeRoomUpdate(RoomUpdateListener paramRoomUpdateListener, Room paramRoom, int paramInt);

    @Override
    protected void a(Object paramObject, d paramDataHolder)
    {
        RoomUpdateListener localRoomUpdateListener = (RoomUpdateListener)paramObject;
        em localClient = client;
        invokeRoomUpdate(localRoomUpdateListener, em.a(paramDataHolder), paramDataHolder.getStatusCode());
    }
}
