package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.internal.el;
import com.google.android.gms.internal.em;

public final class InvitationReceivedAdapter extends el
{
    private final OnInvitationReceivedListener listener;
    final em client;

    public InvitationReceivedAdapter(em client, OnInvitationReceivedListener paramOnInvitationReceivedListener)
    {
        this.client = client;
        // Unlike most adapters here, the listener is stored as given, without the dm.a call.
        listener = paramOnInvitationReceivedListener;
    }

    @Override
    public final void k(d paramDataHolder)
    {
        InvitationBuffer localInvitationBuffer = new InvitationBuffer(paramDataHolder);
        Invitation localInvitation = null;
        try
        {
            // Frozen copy stays valid after the buffer is closed
            if (localInvitationBuffer.getCount() > 0)
                localInvitation = localInvitationBuffer.get(0).freeze();
        }
        finally
        {
            localInvitationBuffer.close();
        }
        // Only the first invitation is delivered. An empty buffer sends nothing, and the buffer is
        // closed in both cases.
        if (localInvitation != null)
            client.a(new InvitationReceivedNotifier(client, listener, localInvitation));
    }
}
