/*
 * Takes a leaderboard-scores callback that carries two holders, one for leaderboards and one for
 * scores. It passes both, with the stored listener, in a single LeaderboardScoresLoadedNotifier to
 * the client's a method.
 */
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

    public LeaderboardScoresLoadedAdapter(em client, OnLeaderboardScoresLoadedListener listener)
    {
        this.client = client;
        this.listener = dm.a(listener, "Listener must not be null");
    }

    @Override
    public final void a(d leaderboards, d scores)
    {
        // Both holders travel unread and in this order; the notifier takes the status code from
        // the second one.
        client.a(new LeaderboardScoresLoadedNotifier(client, listener, leaderboards, scores));
    }
}
