/*
 * Stand-in for the Play Games API's OnScoreSubmittedListener (outside code, not served by a registry).
 */
package com.google.android.gms.games.leaderboard;

public interface OnScoreSubmittedListener {
    void onScoreSubmitted(int statusCode, SubmitScoreResult result);
}
