/*
 * Stand-in for the Play Games API's SubmitScoreResult (outside code, not served by a registry).
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.d;

/**
 * The outcome of a score submission, read from its data holder.
 */
public final class SubmitScoreResult {
    private final int statusCode;

    public SubmitScoreResult(d holder) {
        statusCode = holder.getStatusCode();
        holder.close();
    }

    public int getStatusCode() {
        return statusCode;
    }
}
