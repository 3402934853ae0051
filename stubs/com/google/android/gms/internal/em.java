/*
 * Stand-in for Play services' games client (GamesClientImpl; outside code, not served by a
 * registry): its callback dispatch (from de) and the room a data holder describes.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.data.d;
import com.google.android.gms.games.multiplayer.realtime.Room;

public final class em extends de<er> {

    /** The room in the holder's first row, or null for an empty holder. */
    public static Room a(d holder) {
        return holder.getCount() > 0 ? (Room) holder.get(0) : null;
    }
}
