/*
 * Fills in invokePeersUpdate from PeersUpdateNotifier by passing the room and participant id list
 * to onPeersConnected. The holder and id array go to the base constructor unchanged.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.internal.em;

import java.util.ArrayList;

public final class PeersConnectedNotifier extends PeersUpdateNotifier
{
    final em client;

    PeersConnectedNotifier(em client, RoomStatusUpdateListener listener, d holder, String[] participantIds)
    {
        super(client, listener, holder, participantIds);
        this.client = client;
    }

    @Override
    protected final void invokePeersUpdate(RoomStatusUpdateListener listener, Room room, ArrayList<String> participantIds)
    {
        // The room and the id list are forwarded exactly as the base provides them.
        listener.onPeersConnected(room, participantIds);
    }
}
