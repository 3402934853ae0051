/*
 * Holds one SubmitScoreResult and, when a runs, passes its status code together with the result
 * itself to onScoreSubmitted. aF has an empty body; only the built result is kept, not a holder.
 */
package unnamed;

import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

public final class ScoreSubmittedNotifier extends de<er>.b<OnScoreSubmittedListener>
{
    /**
     * Built by ScoreSubmittedAdapter from the holder before this notifier was created.
     */
    private final SubmitScoreResult result;
    final em client;

    public ScoreSubmittedNotifier(em client, OnScoreSubmittedListener listener, SubmitScoreResult result)
    {
        client.super(listener);
        this.client = client;
        this.result = result;
    }

    @Override
    public final void a(Object listener)
    {
        ((OnScoreSubmittedListener)listener).onScoreSubmitted(result.getStatusCode(), result);
    }

    @Override
    protected final void aF()
    {
    }
}
