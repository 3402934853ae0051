/*
 * Delivers a leaderboard-scores result backed by two holders and decides when they are closed.
 * Unlike the single-holder notifiers, it extends de<er>.b and keeps both holders itself. Its a
 * wraps the holders in buffers for the listener and leaves them open on success. It closes both
 * when the listener is null or when building the buffers or the callback throws, and aF closes
 * both whenever it runs.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

public final class LeaderboardScoresLoadedNotifier extends de<er>.b<OnLeaderboardScoresLoadedListener>
{
    private final d leaderboardHolder;
    private final d scoreHolder;
    final em client;

    LeaderboardScoresLoadedNotifier(em client, OnLeaderboardScoresLoadedListener listener, d leaderboards, d scores)
    {
        client.super(listener);
        this.client = client;
        leaderboardHolder = leaderboards;
        scoreHolder = scores;
    }

    @Override
    protected final void a(Object listener)
    {
        // Set only on the null-listener path, so the leaderboard holder is closed just when no
        // listener took it.
        d unusedHolder = null;
        OnLeaderboardScoresLoadedListener scoresListener = (OnLeaderboardScoresLoadedListener)listener;
        d scores = scoreHolder;
        // With a null listener no buffers are built, and both holders are closed below.
        if (scoresListener != null)
        {
            try
            {
                LeaderboardBuffer leaderboardBuffer = new LeaderboardBuffer(leaderboardHolder);
                LeaderboardScoreBuffer scoreBuffer = new LeaderboardScoreBuffer(scores);
                // The status code comes from the scores holder, not the leaderboards holder.
                scoresListener.onLeaderboardScoresLoaded(scores.getStatusCode(), leaderboardBuffer, scoreBuffer);
                // The buffers handed to the listener now own the holders
                scores = null;
            }
            catch (Throwable throwable)
            {
                // If anything in the try throws, scores is still non-null, so both holders are
                // closed before the throwable is rethrown unchanged.
                if (leaderboardHolder != null)
                    leaderboardHolder.close();
                if (scores != null)
                    scores.close();
                throw throwable;
            }
        }
        else
        {
            unusedHolder = leaderboardHolder;
        }
        // On success unusedHolder and scores are both null, so nothing is closed here and the
        // buffers keep their holders open.
        if (unusedHolder != null)
            unusedHolder.close();
        if (scores != null)
            scores.close();
    }

    /**
     * Closes both holders independently, checking each for null first.
     */
    @Override
    protected final void aF()
    {
        if (leaderboardHolder != null)
            leaderboardHolder.close();
        if (scoreHolder != null)
            scoreHolder.close();
    }
}
