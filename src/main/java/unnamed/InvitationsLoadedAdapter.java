package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.OnInvitationsLoadedListener;
import com.google.android.gms.internal.el;
import com.google.android.gms.internal.em;

public final class InvitationsLoadedAdapter extends el
{
    private final OnInvitationsLoadedListener listener;
    final em client;

    public InvitationsLoadedAdapter(em client, OnInvitationsLoadedListener paramOnInvitationsLoadedListener)
    {
        this.client = client;
        // Stored without the dm.a call that other adapters make, so the listener reaches
        // InvitationsLoadedNotifier exactly as passed in.
        listener = paramOnInvitationsLoadedListener;
    }

    @Override
    public final void j(d paramDataHolder)
    {
        client.a(new InvitationsLoadedNotifier(client, listener, paramDataHolder));
    }
}
