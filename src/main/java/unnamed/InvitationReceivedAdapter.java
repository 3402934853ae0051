/*
 * Handles an invitation-received callback in a fixed order. It reads row 0 of the holder through
 * an InvitationBuffer, freezes that row, and closes the buffer. Only then does it pass an
 * InvitationReceivedNotifier with the frozen invitation to the client's a method.
 */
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

    public InvitationReceivedAdapter(em client, OnInvitationReceivedListener listener)
    {
        this.client = client;
        // The listener is stored as given, without going through dm.a.
        this.listener = listener;
    }

    @Override
    public final void k(d holder)
    {
        InvitationBuffer buffer = new InvitationBuffer(holder);
        Invitation invitation = null;
        try
        {
            // Frozen copy stays valid after the buffer is closed
            if (buffer.getCount() > 0)
                invitation = buffer.get(0).freeze();
        }
        finally
        {
            // Closing in finally releases the buffer even if get or freeze throws; only the frozen
            // copy outlives it.
            buffer.close();
        }
        // With zero rows the invitation stays null and no notifier is built. With several rows,
        // only row 0 is delivered.
        if (invitation != null)
            client.a(new InvitationReceivedNotifier(client, listener, invitation));
    }
}
