/*
 * Turns a games-loaded callback carrying a holder into a GamesLoadedNotifier built with the stored
 * listener, and passes it to the client's a method.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.OnGamesLoadedListener;
import com.google.android.gms.internal.dm;
import com.google.android.gms.internal.el;
import com.google.android.gms.internal.em;

public final class GamesLoadedAdapter extends el
{
    private final OnGamesLoadedListener listener;
    final em client;

    public GamesLoadedAdapter(em client, OnGamesLoadedListener listener)
    {
        this.client = client;
        this.listener = dm.a(listener, "Listener must not be null");
    }

    @Override
    public final void g(d holder)
    {
        // The holder is forwarded unread; the notifier does the wrapping into a GameBuffer.
        client.a(new GamesLoadedNotifier(client, listener, holder));
    }
}
