/*
 * Stand-in for the Play Games API's GameBuffer (outside code, not served by a registry).
 */
package com.google.android.gms.games;

import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.data.d;

public final class GameBuffer extends DataBuffer<Object> {
    public GameBuffer(d holder) {
        super(holder);
    }
}
