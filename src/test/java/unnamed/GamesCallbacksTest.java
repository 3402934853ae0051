/*
 * Tests the adapters and notifiers that carry com.google.android.gms games callbacks to app
 * listeners through a shared client. Each test queues work, through an adapter or through
 * client.a, and its listeners add a line to calls. The listeners must stay silent until
 * delivered() idles the main looper, and after that the recorded order must match the order in
 * which the work was queued. Further checks cover null listeners, a listener that throws, and
 * whether the d arguments end up closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garletra.android.HostRunner;
import com.google.android.gms.common.data.d;
import com.google.android.gms.games.GameBuffer;
import com.google.android.gms.games.OnGamesLoadedListener;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardMetadataLoadedListener;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.OnInvitationsLoadedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.internal.em;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

@RunWith(HostRunner.class)
public class GamesCallbacksTest {

    /**
     * JUnit makes a new test instance per test method, so each test starts with its own client and
     * an empty calls list.
     */
    private final em client = new em();
    private final List<String> calls = new ArrayList<String>();

    /**
     * Runs everything posted to the main looper; before this call no listener has run.
     */
    private void delivered() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachAdapterHandsItsCallbackToTheClientWhichCallsTheListener() {
        // The status 3 and the id pass straight through and are expected back unchanged as
        // "updated 3 first-win".
        new AchievementUpdatedAdapter(client, new OnAchievementUpdatedListener() {
            @Override
            public void onAchievementUpdated(int statusCode, String achievementId) {
                calls.add("updated " + statusCode + " " + achievementId);
            }
        }).onAchievementUpdated(3, "first-win");
        // From here on each adapter is fed a d, and the expected text shows what the listener
        // receives: d(0, "a", "b") reads as "achievements 0 2", with status 0 and a buffer count
        // of two.
        new AchievementsLoadedAdapter(client, new OnAchievementsLoadedListener() {
            @Override
            public void onAchievementsLoaded(int statusCode, AchievementBuffer buffer) {
                calls.add("achievements " + statusCode + " " + buffer.getCount());
            }
        }).b(new d(0, "a", "b"));
        new GamesLoadedAdapter(client, new OnGamesLoadedListener() {
            @Override
            public void onGamesLoaded(int statusCode, GameBuffer buffer) {
                calls.add("games " + statusCode + " " + buffer.get(0));
            }
        }).g(new d(0, "chess"));
        new InvitationsLoadedAdapter(client, new OnInvitationsLoadedListener() {
            @Override
            public void onInvitationsLoaded(int statusCode, InvitationBuffer buffer) {
                calls.add("invitations " + statusCode + " " + buffer.get(0).getInvitationId());
            }
        }).j(new d(1, new Invitation("inv-1")));
        new LeaderboardMetadataLoadedAdapter(client, new OnLeaderboardMetadataLoadedListener() {
            @Override
            public void onLeaderboardMetadataLoaded(int statusCode, LeaderboardBuffer leaderboards) {
                calls.add("leaderboards " + statusCode + " " + leaderboards.getCount());
            }
        }).c(new d(0));
        // Two d arguments are given. The expected "scores 4 weekly 2" takes the leaderboard entry
        // "weekly" from the first, and both the status 4 and the count of two scores from the
        // second, so the first argument's status 0 is not the one reported.
        new LeaderboardScoresLoadedAdapter(client, new OnLeaderboardScoresLoadedListener() {
            @Override
            public void onLeaderboardScoresLoaded(int statusCode, LeaderboardBuffer leaderboard, LeaderboardScoreBuffer scores) {
                calls.add("scores " + statusCode + " " + leaderboard.get(0) + " " + scores.getCount());
            }
        }).a(new d(0, "weekly"), new d(4, 10, 20));
        // d(5), with no other data, is expected to arrive as status 5 alone.
        new ScoreSubmittedAdapter(client, new OnScoreSubmittedListener() {
            @Override
            public void onScoreSubmitted(int statusCode, SubmitScoreResult result) {
                calls.add("submitted " + statusCode);
            }
        }).d(new d(5));
        new InvitationReceivedAdapter(client, new OnInvitationReceivedListener() {
            @Override
            public void onInvitationReceived(Invitation invitation) {
                calls.add("invited " + invitation.getInvitationId());
            }
        }).k(new d(0, new Invitation("inv-2")));
        // No listener has run yet: every adapter call above only queued its callback for the main
        // looper.
        assertTrue(calls.isEmpty());

        delivered();

        // The order of the list follows the order of the adapter calls above.
        assertEquals("[updated 3 first-win, achievements 0 2, games 0 chess, invitations 1 inv-1, "
                + "leaderboards 0 0, scores 4 weekly 2, submitted 5, invited inv-2]", calls.toString());
    }

    @Test
    public void holdersAreClosedWhereNobodyElseWill() {
        d invitations = new d(0, new Invitation("inv-1"));
        // An adapter with a null listener must still accept k, whether it gets an empty d or one
        // holding an invitation.
        new InvitationReceivedAdapter(client, null).k(new d(0));
        new InvitationReceivedAdapter(client, null).k(invitations);
        // The invitation's d must be closed at once, without idling the looper, since no listener
        // will take it over.
        assertTrue(invitations.isClosed());

        d leaderboard = new d(0, "weekly");
        d scores = new d(0, 10);
        new LeaderboardScoresLoadedAdapter(client, new OnLeaderboardScoresLoadedListener() {
            @Override
            public void onLeaderboardScoresLoaded(int statusCode, LeaderboardBuffer l, LeaderboardScoreBuffer s) {
                throw new IllegalStateException("listener failed");
            }
        }).a(leaderboard, scores);
        // The listener's exception escapes from idling the main looper, so it is caught around
        // delivered(); both d arguments must be closed by then, even though the listener threw.
        try {
            delivered();
            fail();
        } catch (IllegalStateException e) {
            assertTrue(leaderboard.isClosed());
            assertTrue(scores.isClosed());
        }

        // GamesLoadedAdapter refuses a null listener at construction with this message, unlike
        // InvitationReceivedAdapter above, which accepts null.
        try {
            new GamesLoadedAdapter(client, null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Listener must not be null", e.getMessage());
        }
    }

    @Test
    public void roomCallbacksReachTheirListenersAndNullListenersAreSkipped() {
        final Room room = new Room("room-1");
        RoomUpdateListener updates = new RoomUpdateListener() {
            @Override
            public void onJoinedRoom(int statusCode, Room r) {
                calls.add("joined " + statusCode + " " + r.getRoomId());
            }

            @Override
            public void onLeftRoom(int statusCode, String roomId) {
                calls.add("left " + statusCode + " " + roomId);
            }
        };
        RoomStatusUpdateListener status = new RoomStatusUpdateListener() {
            public void onConnectedToRoom(Room r) { calls.add("connected " + r.getRoomId()); }
            public void onDisconnectedFromRoom(Room r) { calls.add("disconnected " + r.getRoomId()); }
            public void onP2PConnected(String id) { calls.add("p2p+ " + id); }
            public void onP2PDisconnected(String id) { calls.add("p2p- " + id); }
            public void onPeerDeclined(Room r, List<String> ids) { calls.add("declined " + ids); }
            public void onPeersConnected(Room r, List<String> ids) { calls.add("peers " + ids); }
        };
        final RealTimeMessage message = new RealTimeMessage("p1");
        // Notifiers go to client.a directly rather than through an adapter. Joined takes its
        // status 2 from d(2, room), while left gets its status 0 and room id as plain arguments.
        client.a(new RoomJoinedNotifier(client, updates, new d(2, room)));
        client.a(new RoomLeftNotifier(client, updates, 0, "room-1"));
        client.a(new RoomStatusConnectedNotifier(client, status, new d(0, room)));
        client.a(new RoomStatusDisconnectedNotifier(client, status, new d(0, room)));
        client.a(new P2PConnectedNotifier(client, status, "p1"));
        client.a(new P2PDisconnectedNotifier(client, status, "p2"));
        // The String arrays reach the listeners as lists, printed as [p1, p2] and [p3].
        client.a(new PeersConnectedNotifier(client, status, new d(0, room), new String[] { "p1", "p2" }));
        client.a(new PeerDeclinedNotifier(client, status, new d(0, room), new String[] { "p3" }));
        client.a(new RealTimeMessageNotifier(client, new RealTimeMessageReceivedListener() {
            @Override
            public void onRealTimeMessageReceived(RealTimeMessage m) {
                // m == message checks that the very same object reaches the listener.
                calls.add("message " + (m == message));
            }
        }, message));
        // These two notifiers have null listeners: they must raise nothing, and the expected list
        // has no entry for p9 or for a second message.
        client.a(new P2PConnectedNotifier(client, null, "p9"));
        client.a(new RealTimeMessageNotifier(client, null, message));

        delivered();

        assertEquals("[joined 2 room-1, left 0 room-1, connected room-1, disconnected room-1, p2p+ p1, p2p- p2, "
                + "peers [p1, p2], declined [p3], message true]", calls.toString());
    }
}
