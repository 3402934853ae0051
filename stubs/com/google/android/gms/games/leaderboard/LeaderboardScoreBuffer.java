/*
 * Stand-in for the Play Games API's LeaderboardScoreBuffer (outside code, not served by a registry).
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.data.d;

public final class LeaderboardScoreBuffer extends DataBuffer<Object> {
    public LeaderboardScoreBuffer(d holder) {
        super(holder);
    }
}
