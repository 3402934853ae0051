package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.internal.em;

import java.util.ArrayList;

/**
 * Same as PeersConnectedNotifier apart from the target: the room and the peer list go to
 * onPeerDeclined, which takes a whole list.
 */
public final class PeerDeclinedNotifier extends PeersUpdateNotifier
{
    final em client;

    PeerDeclinedNotifier(em client, RoomStatusUpdateListener paramRoomStatusUpdateListener, d paramDataHolder, String[] paramArrayOfString)
    {
        super(client, paramRoomStatusUpdateListener, paramDataHolder, paramArrayOfString);
        this.client = client;
    }

    @Override
    protected final void invokePeersUpdate(RoomStatusUpdateListener paramRoomStatusUpdateListener, Room paramRoom, ArrayList<String> paramArrayList)
    {
        paramRoomStatusUpdateListener.onPeerDeclined(paramRoom, paramArrayList);
    }
}
