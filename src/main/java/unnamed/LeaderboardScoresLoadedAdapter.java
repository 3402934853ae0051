package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.internal.dm;
import com.google.android.gms.internal.el;
import com.google.android.gms.internal.em;

public final class LeaderboardScoresLoadedAdapter extends el
{
    private final OnLeaderboardScoresLoadedListener listener;
    final em client;

    public LeaderboardScoresLoadedAdapter(em client, OnLeaderboardScoresLoadedListener paramOnLeaderboardScoresLoadedListener)
    {
        this.client = client;
        listener = dm.a(paramOnLeaderboardScoresLoadedListener, "Listener must not be null");
    }

    /**
     * The first holder carries leaderboards and the second carries scores. Both are passed on in
     * that order, which the notifier relies on when building buffers.
     */
    @Override
    public final void a(d paramDataHolder1, d paramDataHolder2)
    {
        client.a(new LeaderboardScoresLoadedNotifier(client, listener, paramDataHolder1, paramDataHolder2));
    }
}
