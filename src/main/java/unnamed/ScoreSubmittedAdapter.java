/*
 * Builds a SubmitScoreResult from the score-submitted holder inside the callback itself. It then
 * passes that result and the stored listener, in a ScoreSubmittedNotifier, to the client's a
 * method, so the notifier never sees the holder.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;
import com.google.android.gms.internal.dm;
import com.google.android.gms.internal.el;
import com.google.android.gms.internal.em;

public final class ScoreSubmittedAdapter extends el
{
    private final OnScoreSubmittedListener listener;
    final em client;

    public ScoreSubmittedAdapter(em client, OnScoreSubmittedListener listener)
    {
        this.client = client;
        // Passed through dm.a with a not-null message before it is stored.
        this.listener = dm.a(listener, "Listener must not be null");
    }

    @Override
    public final void d(d holder)
    {
        client.a(new ScoreSubmittedNotifier(client, listener, new SubmitScoreResult(holder)));
    }
}
