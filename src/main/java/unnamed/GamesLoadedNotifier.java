package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.GameBuffer;
import com.google.android.gms.games.OnGamesLoadedListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

/**
 * Gives the listener the holder's status code and a GameBuffer over that same holder. The status
 * is read before the buffer is built.
 */
public final class GamesLoadedNotifier extends de<er>.c<OnGamesLoadedListener>
{
    final em client;

    GamesLoadedNotifier(em client, OnGamesLoadedListener paramOnGamesLoadedListener, d paramDataHolder)
    {
        client.super(paramOnGamesLoadedListener, paramDataHolder);
        this.client = client;
    }

    @Override
    protected final void a(Object paramObject, d paramDataHolder)
    {
        ((OnGamesLoadedListener)paramObject).onGamesLoaded(paramDataHolder.getStatusCode(), new GameBuffer(paramDataHolder));
    }
}
