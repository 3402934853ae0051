package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

/**
 * Carries two holders, so it uses the single-value base and closes the holders itself. aF closes
 * both.
 */
public final class LeaderboardScoresLoadedNotifier extends de<er>.b<OnLeaderboardScoresLoadedListener>
{
    private final d leaderboardHolder;
    private final d scoreHolder;
    final em client;

    LeaderboardScoresLoadedNotifier(em client, OnLeaderboardScoresLoadedListener paramOnLeaderboardScoresLoadedListener, d paramDataHolder1, d paramDataHolder2)
    {
        client.super(paramOnLeaderboardScoresLoadedListener);
        this.client = client;
        leaderboardHolder = paramDataHolder1;
        scoreHolder = paramDataHolder2;
    }

    @Override
    protected final void a(Object paramObject)
    {
        // Set only when there is no listener. It marks the leaderboard holder to be closed at the
        // end.
        d localDataHolder1 = null;
        OnLeaderboardScoresLoadedListener localOnLeaderboardScoresLoadedListener = (OnLeaderboardScoresLoadedListener)paramObject;
        d localDataHolder2 = leaderboardHolder;
        d localDataHolder3 = scoreHolder;
        if (localOnLeaderboardScoresLoadedListener != null)
        {
            try
            {
                LeaderboardBuffer localLeaderboardBuffer = new LeaderboardBuffer(localDataHolder2);
                LeaderboardScoreBuffer localLeaderboardScoreBuffer = new LeaderboardScoreBuffer(localDataHolder3);
                // The status code comes from the score holder, not from the leaderboard holder.
                localOnLeaderboardScoresLoadedListener.onLeaderboardScoresLoaded(localDataHolder3.getStatusCode(), localLeaderboardBuffer, localLeaderboardScoreBuffer);
                // The buffers handed to the listener now own the holders
                localDataHolder3 = null;
            }
            catch (Throwable localThrowable)
            {
                // On any throw from building a buffer or from the listener, both holders are
                // closed and the throwable is rethrown.
                if (localDataHolder2 != null)
                    localDataHolder2.close();
                if (localDataHolder3 != null)
                    localDataHolder3.close();
                throw localThrowable;
            }
        }
        else
        {
            // With no listener, both holders are closed below so that neither is left open.
            localDataHolder1 = localDataHolder2;
        }
        if (localDataHolder1 != null)
            localDataHolder1.close();
        if (localDataHolder3 != null)
            localDataHolder3.close();
    }

    @Override
    protected final void aF()
    {
        if (leaderboardHolder != null)
            leaderboardHolder.close();
        if (scoreHolder != null)
            scoreHolder.close();
    }
}
