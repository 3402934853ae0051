/*
 * Stand-in for the Play Games API's AchievementBuffer (outside code, not served by a registry).
 */
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.data.d;

public final class AchievementBuffer extends DataBuffer<Object> {
    public AchievementBuffer(d holder) {
        super(holder);
    }
}
