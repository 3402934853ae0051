package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.internal.dm;
import com.google.android.gms.internal.el;
import com.google.android.gms.internal.em;

/**
 * Forwards the loaded-achievements holder unopened. AchievementsLoadedNotifier wraps it in an
 * AchievementBuffer only when the listener is called.
 */
public final class AchievementsLoadedAdapter extends el
{
    private final OnAchievementsLoadedListener listener;
    final em client;

    public AchievementsLoadedAdapter(em client, OnAchievementsLoadedListener paramOnAchievementsLoadedListener)
    {
        this.client = client;
        listener = dm.a(paramOnAchievementsLoadedListener, "Listener must not be null");
    }

    @Override
    public final void b(d paramDataHolder)
    {
        client.a(new AchievementsLoadedNotifier(client, listener, paramDataHolder));
    }
}
