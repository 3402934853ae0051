/*
 * Holds one RealTimeMessage. When a runs it first calls ep.b with the tag "GamesClient" and a
 * fixed text, then passes the message to onRealTimeMessageReceived if the listener is not null. aF
 * has an empty body; no holder is kept.
 */
package unnamed;

import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.ep;
import com.google.android.gms.internal.er;

public final class RealTimeMessageNotifier extends de<er>.b<RealTimeMessageReceivedListener>
{
    final em client;
    private final RealTimeMessage message;

    RealTimeMessageNotifier(em client, RealTimeMessageReceivedListener listener, RealTimeMessage message)
    {
        client.super(listener);
        this.client = client;
        this.message = message;
    }

    @Override
    public final void a(Object listener)
    {
        ep.b("GamesClient", "Deliver Message received callback");
        // The ep.b call above runs even when the listener is null; only the delivery is skipped.
        if (listener != null)
            ((RealTimeMessageReceivedListener)listener).onRealTimeMessageReceived(message);
    }

    @Override
    protected final void aF()
    {
    }
}
