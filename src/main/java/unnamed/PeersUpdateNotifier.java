/*
 * Base class for room-status notifications that concern a set of peers. It keeps the participant
 * IDs given at construction. When the base class delivers the room, it hands subclasses the
 * listener, the room and a new ArrayList of those IDs.
 */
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

    PeersUpdateNotifier(em client, RoomStatusUpdateListener listener, d holder, String[] participantIds)
    {
        super(client, listener, holder);
        this.participantIds = participantIds;
    }

    protected abstract void invokePeersUpdate(RoomStatusUpdateListener listener, Room room, ArrayList<String> participantIds);

    @Override
    protected void invokeRoomStatus(RoomStatusUpdateListener listener, Room room)
    {
        // A new list is made on each call, so a listener that changes it does not touch the stored
        // array.
        invokePeersUpdate(listener, room, new ArrayList<String>(Arrays.asList(participantIds)));
    }
}
