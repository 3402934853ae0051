/*
 * Stand-in for the Play Games API's OnLeaderboardMetadataLoadedListener (outside code, not served by a registry).
 */
package com.google.android.gms.games.leaderboard;

public interface OnLeaderboardMetadataLoadedListener {
    void onLeaderboardMetadataLoaded(int statusCode, LeaderboardBuffer leaderboards);
}
