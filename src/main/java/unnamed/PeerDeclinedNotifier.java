/*
 * Fills in invokePeersUpdate from PeersUpdateNotifier by forwarding the room and participant id
 * list to onPeerDeclined. The holder and id array go to the base constructor unchanged.
 */
package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.internal.em;

import java.util.ArrayList;

public final class PeerDeclinedNotifier extends PeersUpdateNotifier
{
    final em client;

    PeerDeclinedNotifier(em client, RoomStatusUpdateListener listener, d holder, String[] participantIds)
    {
        super(client, listener, holder, participantIds);
        this.client = client;
    }

    @Override
    protected final void invokePeersUpdate(RoomStatusUpdateListener listener, Room room, ArrayList<String> participantIds)
    {
        // The room comes first and the list of ids second, matching the listener method's order.
        listener.onPeerDeclined(room, participantIds);
    }
}
