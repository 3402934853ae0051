/*
 * Carries one participant id and passes it to onP2PDisconnected when a is called with a non-null
 * listener. A null listener is skipped silently. aF has an empty body; only the id string is held.
 */
package unnamed;

import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

public final class P2PDisconnectedNotifier extends de<er>.b<RoomStatusUpdateListener>
{
    private final String participantId;
    final em client;

    P2PDisconnectedNotifier(em client, RoomStatusUpdateListener listener, String participantId)
    {
        client.super(listener);
        this.client = client;
        this.participantId = participantId;
    }

    @Override
    public final void a(Object listener)
    {
        // The null check guards the cast and call; a null listener produces no callback.
        if (listener != null)
            ((RoomStatusUpdateListener)listener).onP2PDisconnected(participantId);
    }

    @Override
    protected final void aF()
    {
    }
}
