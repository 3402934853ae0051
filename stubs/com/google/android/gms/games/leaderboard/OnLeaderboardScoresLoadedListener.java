/*
 * Stand-in for the Play Games API's OnLeaderboardScoresLoadedListener (outside code, not served by a registry).
 */
package com.google.android.gms.games.leaderboard;

public interface OnLeaderboardScoresLoadedListener {
    void onLeaderboardScoresLoaded(int statusCode, LeaderboardBuffer leaderboard, LeaderboardScoreBuffer scores);
}
