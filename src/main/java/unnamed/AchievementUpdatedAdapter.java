/*
 * Takes an achievement-updated callback with a status code and achievement id. It wraps both
 * values and the stored listener into a new AchievementUpdatedNotifier, then passes that notifier
 * to the client's a method.
 */
package unnamed;

import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.internal.dm;
import com.google.android.gms.internal.el;
import com.google.android.gms.internal.em;

public final class AchievementUpdatedAdapter extends el
{
    private final OnAchievementUpdatedListener listener;
    final em client;

    public AchievementUpdatedAdapter(em client, OnAchievementUpdatedListener listener)
    {
        this.client = client;
        // The listener goes through dm.a, with a not-null message, before it is stored. The same
        // listener is then reused for every notifier this adapter builds.
        this.listener = dm.a(listener, "Listener must not be null");
    }

    @Override
    public final void onAchievementUpdated(int statusCode, String achievementId)
    {
        // A fresh notifier is built for each callback, so every update carries its own status code
        // and id.
        client.a(new AchievementUpdatedNotifier(client, listener, statusCode, achievementId));
    }
}
