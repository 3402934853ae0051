/*
 * Carries a left-room status code and room id, and passes both to onLeftRoom when a is called with
 * the listener. aF has an empty body; only plain values are kept.
 */
package unnamed;

import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

public final class RoomLeftNotifier extends de<er>.b<RoomUpdateListener>
{
    final em client;
    private final String roomId;
    private final int statusCode;

    RoomLeftNotifier(em client, RoomUpdateListener listener, int statusCode, String roomId)
    {
        // The listener goes to the inner base class constructor, with client as its enclosing
        // instance; no holder is involved.
        client.super(listener);
        this.client = client;
        this.statusCode = statusCode;
        this.roomId = roomId;
    }

    @Override
    public final void a(Object listener)
    {
        ((RoomUpdateListener)listener).onLeftRoom(statusCode, roomId);
    }

    @Override
    protected final void aF()
    {
    }
}
