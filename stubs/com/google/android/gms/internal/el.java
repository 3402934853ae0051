/*
 * Stand-in for Play services' games callbacks (AbstractGamesCallbacks; outside code, not served
 * by a registry): what the games service calls on a client; every event is ignored unless a
 * subclass takes it.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.data.d;

public abstract class el {
    public void onAchievementUpdated(int statusCode, String achievementId) {
    }

    /** Achievements loaded. */
    public void b(d holder) {
    }

    /** Games loaded. */
    public void g(d holder) {
    }

    /** An invitation received. */
    public void k(d holder) {
    }

    /** Invitations loaded. */
    public void j(d holder) {
    }

    /** Leaderboard metadata loaded. */
    public void c(d holder) {
    }

    /** Leaderboard scores loaded: the leaderboard and its scores. */
    public void a(d leaderboard, d scores) {
    }

    /** A score submitted. */
    public void d(d holder) {
    }
}
