/*
 * Delivers leaderboard metadata through the de<er>.c base. Its a receives the stored listener and
 * holder, then calls onLeaderboardMetadataLoaded with the holder's status code and a
 * LeaderboardBuffer wrapped around the same holder.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardMetadataLoadedListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

public final class LeaderboardMetadataLoadedNotifier extends de<er>.c<OnLeaderboardMetadataLoadedListener>
{
    final em client;

    LeaderboardMetadataLoadedNotifier(em client, OnLeaderboardMetadataLoadedListener listener, d holder)
    {
        // The holder is handed to the base constructor together with the listener; this class
        // keeps only the client.
        client.super(listener, holder);
        this.client = client;
    }

    @Override
    protected final void a(Object listener, d holder)
    {
        ((OnLeaderboardMetadataLoadedListener)listener).onLeaderboardMetadataLoaded(holder.getStatusCode(), new LeaderboardBuffer(holder));
    }
}
