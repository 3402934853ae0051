/*
 * Stand-in for the Play Games API's OnAchievementUpdatedListener (outside code, not served by a registry).
 */
package com.google.android.gms.games.achievement;

public interface OnAchievementUpdatedListener {
    void onAchievementUpdated(int statusCode, String achievementId);
}
