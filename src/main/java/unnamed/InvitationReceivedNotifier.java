/*
 * Holds one already-frozen Invitation and passes it to onInvitationReceived when a is called with
 * the listener. aF has an empty body; the notifier keeps only the invitation object and no holder.
 */
package unnamed;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.internal.de;
import com.google.android.gms.internal.em;
import com.google.android.gms.internal.er;

public final class InvitationReceivedNotifier extends de<er>.b<OnInvitationReceivedListener>
{
    final em client;
    /**
     * Frozen by InvitationReceivedAdapter before its buffer was closed, so it is read here with no
     * open holder behind it.
     */
    private final Invitation invitation;

    InvitationReceivedNotifier(em client, OnInvitationReceivedListener listener, Invitation invitation)
    {
        client.super(listener);
        this.client = client;
        this.invitation = invitation;
    }

    @Override
    protected final void a(Object listener)
    {
        ((OnInvitationReceivedListener)listener).onInvitationReceived(invitation);
    }

    @Override
    protected final void aF()
    {
    }
}
