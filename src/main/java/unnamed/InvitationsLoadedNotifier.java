/*
 * Keeps a listener and a data holder via the de<er>.c base. Its a casts the listener and calls
 * onInvitationsLoaded with the holder's status code and an InvitationBuffer over the same holder,
 * so the listener reads rows straight from that holder.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.OnInvitationsLoadedListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

public final class InvitationsLoadedNotifier extends de<er>.c<OnInvitationsLoadedListener>
{
    final em client;

    InvitationsLoadedNotifier(em client, OnInvitationsLoadedListener listener, d holder)
    {
        client.super(listener, holder);
        this.client = client;
    }

    @Override
    protected final void a(Object listener, d holder)
    {
        ((OnInvitationsLoadedListener)listener).onInvitationsLoaded(holder.getStatusCode(), new InvitationBuffer(holder));
    }
}
