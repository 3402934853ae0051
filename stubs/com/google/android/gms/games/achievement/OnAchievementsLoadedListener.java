/*
 * Stand-in for the Play Games API's OnAchievementsLoadedListener (outside code, not served by a registry).
 */
package com.google.android.gms.games.achievement;

public interface OnAchievementsLoadedListener {
    void onAchievementsLoaded(int statusCode, AchievementBuffer buffer);
}
