/*
 * Carries one participant id and passes it to onP2PConnected when a is called with a non-null
 * listener. A null listener is skipped without any call. aF has an empty body; the notifier holds
 * only the id string.
 */
package unnamed;

import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

public final class P2PConnectedNotifier extends de<er>.b<RoomStatusUpdateListener>
{
    private final String participantId;
    final em client;

    P2PConnectedNotifier(em client, RoomStatusUpdateListener listener, String participantId)
    {
        client.super(listener);
        this.client = client;
        this.participantId = participantId;
    }

    @Override
    public final void a(Object listener)
    {
        // With a null listener nothing happens and no exception is raised.
        if (listener != null)
            ((RoomStatusUpdateListener)listener).onP2PConnected(participantId);
    }

    @Override
    protected final void aF()
    {
    }
}
