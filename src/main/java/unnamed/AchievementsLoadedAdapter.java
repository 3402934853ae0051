/*
 * Takes a loaded-achievements callback carrying a data holder. It passes the holder and the stored
 * listener, inside a new AchievementsLoadedNotifier, to the client's a method without reading the
 * holder itself.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.internal.dm;
import com.google.android.gms.internal.el;
import com.google.android.gms.internal.em;

public final class AchievementsLoadedAdapter extends el
{
    private final OnAchievementsLoadedListener listener;
    final em client;

    public AchievementsLoadedAdapter(em client, OnAchievementsLoadedListener listener)
    {
        this.client = client;
        // Stored once and shared by every notifier this adapter creates.
        this.listener = dm.a(listener, "Listener must not be null");
    }

    @Override
    public final void b(d holder)
    {
        client.a(new AchievementsLoadedNotifier(client, listener, holder));
    }
}
