/*
 * Delivers a loaded games result. Its a receives the listener and the holder kept by the de<er>.c
 * base, then calls onGamesLoaded with the holder's status code and a GameBuffer over that holder.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.GameBuffer;
import com.google.android.gms.games.OnGamesLoadedListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

public final class GamesLoadedNotifier extends de<er>.c<OnGamesLoadedListener>
{
    final em client;

    GamesLoadedNotifier(em client, OnGamesLoadedListener listener, d holder)
    {
        // client is the enclosing instance for the inner base class, and it is also kept in this
        // field.
        client.super(listener, holder);
        this.client = client;
    }

    @Override
    protected final void a(Object listener, d holder)
    {
        ((OnGamesLoadedListener)listener).onGamesLoaded(holder.getStatusCode(), new GameBuffer(holder));
    }
}
