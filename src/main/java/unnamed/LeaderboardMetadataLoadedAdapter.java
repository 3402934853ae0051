/*
 * Takes a leaderboard-metadata callback carrying a holder. It hands the holder and the stored
 * listener, in a new LeaderboardMetadataLoadedNotifier, to the client's a method.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.leaderboard.OnLeaderboardMetadataLoadedListener;
import com.google.android.gms.internal.dm;
import com.google.android.gms.internal.el;
import com.google.android.gms.internal.em;

public final class LeaderboardMetadataLoadedAdapter extends el
{
    private final OnLeaderboardMetadataLoadedListener listener;
    final em client;

    public LeaderboardMetadataLoadedAdapter(em client, OnLeaderboardMetadataLoadedListener listener)
    {
        this.client = client;
        // Passed through dm.a with a not-null message before being stored for reuse by every
        // notifier.
        this.listener = dm.a(listener, "Listener must not be null");
    }

    @Override
    public final void c(d holder)
    {
        client.a(new LeaderboardMetadataLoadedNotifier(client, listener, holder));
    }
}
