package unnamed;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.internal.em;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base for room-status callbacks about some peers: subclasses receive the room and the peers'
 * participant IDs as a list.
 */
public abstract class PeersUpdateNotifier extends RoomStatusNotifier
{
    private final String[] participantIds;

    PeersUpdateNotifier(em client, RoomStatusUpdateListener paramRoomStatusUpdateListener, d paramDataHolder, String[] paramArrayOfString)
    {
        super(client, paramRoomStatusUpdateListener, paramDataHolder);
        participantIds = paramArrayOfString;
    }

    protected abstract void invokePeersUpdate(RoomStatusUpdateListener paramRoomStatusUpdateListener, Room paramRoom, ArrayList<String> paramArrayList);

    @Override
    protected void invokeRoomStatus(RoomStatusUpdateListener paramRoomStatusUpdateListener, Room paramRoom)
    {
        invokePeersUpdate(paramRoomStatusUpdateListener, paramRoom, new ArrayList<String>(Arrays.asList(participantIds)));
    }
}
