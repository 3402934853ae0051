/*
 * Stand-in for the Play Games API's LeaderboardBuffer (outside code, not served by a registry).
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.data.d;

public final class LeaderboardBuffer extends DataBuffer<Object> {
    public LeaderboardBuffer(d holder) {
        super(holder);
    }
}
