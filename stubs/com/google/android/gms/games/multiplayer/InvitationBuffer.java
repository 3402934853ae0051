/*
 * Stand-in for the Play Games API's InvitationBuffer (outside code, not served by a registry).
 */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.data.d;

public final class InvitationBuffer extends DataBuffer<Invitation> {
    public InvitationBuffer(d holder) {
        super(holder);
    }
}
