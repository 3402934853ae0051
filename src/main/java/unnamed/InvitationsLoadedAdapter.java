/*
 * Wraps a loaded-invitations holder and the stored listener into an InvitationsLoadedNotifier,
 * then passes it to the client's a method, leaving the holder unread.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.OnInvitationsLoadedListener;
import com.google.android.gms.internal.el;
import com.google.android.gms.internal.em;

public final class InvitationsLoadedAdapter extends el
{
    private final OnInvitationsLoadedListener listener;
    final em client;

    public InvitationsLoadedAdapter(em client, OnInvitationsLoadedListener listener)
    {
        this.client = client;
        // Stored as given, without the dm.a step used by several other adapters.
        this.listener = listener;
    }

    @Override
    public final void j(d holder)
    {
        client.a(new InvitationsLoadedNotifier(client, listener, holder));
    }
}
