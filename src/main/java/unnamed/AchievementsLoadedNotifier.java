/*
 * Holds a listener and a data holder through the de<er>.c base. When a is called with both, it
 * reports the holder's status code to onAchievementsLoaded, along with an AchievementBuffer built
 * over that same holder.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

public final class AchievementsLoadedNotifier extends de<er>.c<OnAchievementsLoadedListener>
{
    final em client;

    AchievementsLoadedNotifier(em client, OnAchievementsLoadedListener listener, d holder)
    {
        // The holder goes only to the base constructor; the class keeps no copy of it and receives
        // it back as the second parameter of a.
        client.super(listener, holder);
        this.client = client;
    }

    @Override
    protected final void a(Object listener, d holder)
    {
        ((OnAchievementsLoadedListener)listener).onAchievementsLoaded(holder.getStatusCode(), new AchievementBuffer(holder));
    }
}
