/*
 * Keeps one achievement update's status code and id until a is called with the listener, then
 * forwards both values to onAchievementUpdated. aF has an empty body; the notifier holds plain
 * values and no data holder.
 */
package unnamed;

import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

public final class AchievementUpdatedNotifier extends de<er>.b<OnAchievementUpdatedListener>
{
    private final String achievementId;
    private final int statusCode;
    final em client;

    AchievementUpdatedNotifier(em client, OnAchievementUpdatedListener listener, int statusCode, String achievementId)
    {
        // client.super invokes the inner-class constructor of de<er>.b with client as its
        // enclosing instance. The field below keeps a second reference to the same client.
        client.super(listener);
        this.client = client;
        this.statusCode = statusCode;
        this.achievementId = achievementId;
    }

    @Override
    protected final void a(Object listener)
    {
        ((OnAchievementUpdatedListener)listener).onAchievementUpdated(statusCode, achievementId);
    }

    @Override
    protected final void aF()
    {
    }
}
