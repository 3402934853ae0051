/*
 * Tests how a message carrying a scanned code is processed from start to finish against a local
 * relying-party server. A message is handed to PushNotActivity, and the test reads the result text
 * once it differs from the processing message. The server records every answer posted to it, so
 * tests check both what the screen showed and what reached the server. Further tests cover the
 * push ID cache, which is keyed by app version, the path from a push broadcast to a notification
 * and then to the result screen, and the REST calls of RPClient. setUp and tearDown give each test
 * its own server.
 */
package com.garletra.android.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.example.rp.RelyingPartyServer;
import com.garletra.android.Host;
import com.garletra.android.HostRunner;
import com.garletra.android.framework.RPClient;
import com.garletra.android.framework.RPClient$Response;
import com.garletra.android.framework.ui.PushNotActivity;
import com.dorrotro.mfac.service.resources.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class QrPushTest {

    /**
     * A new server for every test, created in setUp and stopped in tearDown. answers() therefore
     * holds only what the current test caused to be posted.
     */
    private RelyingPartyServer server;

    @Before
    public void setUp() throws Exception {
        Host.device();
        server = new RelyingPartyServer(OstpServiceTest.FINGERPRINT_TAID);
    }

    @After
    public void tearDown() {
        // Because this runs in @After, the server is stopped even when the test fails.
        server.stop();
    }

    /**
     * Builds and sets up the result screen for the intent, then pumps the host with the AGREE user
     * until the text changes. The processing string is read from the screen's own resources before
     * pumping, so the comparison uses exactly the text the screen starts with.
     */
    static String shown(Intent intent) throws Exception {
        final PushNotActivity screen = Robolectric.buildActivity(PushNotActivity.class, intent).setup().get();
        final String processing = screen.getString(R.string.msg_push_notification);
        // The condition holds as soon as the text differs from the processing message, so the text
        // returned is the first outcome the screen shows.
        Host.pump(OstpServiceTest.AGREE, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(screen).equals(processing);
            }
        });
        return text(screen);
    }

    static String text(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_resulttext_not)).getText().toString();
    }

    /**
     * The payload travels in the "push_msg" extra, which is how every test here hands a code to
     * the screen.
     */
    static Intent pushMessage(String message) {
        return new Intent(RuntimeEnvironment.getApplication(), PushNotActivity.class).putExtra("push_msg", message);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aScannedCodeIsProcessedAndItsAnswerPosted() throws Exception {
        // Marks the server's identity as already checked; the next test leaves this out and gets
        // the trusted server identity error instead.
        OstpServiceTest.passedTrustedServerIdentity(server.url(), "none");

        // The user name contains a non-ASCII letter, so the contains check below also shows that
        // the name survives encoding into the posted answer.
        String result = shown(pushMessage(server.qrCode("Reg", "Łukasz")));

        assertEquals(string(R.string.msg_qr_success), result);
        // get(0) is the first answer the server received; it must be an XML OSTP response naming
        // the user.
        JSONObject answer = server.answers().get(0);
        assertTrue(answer.getString("ostpMsg").startsWith("<?xml version='1.0'?><OSTPResp"));
        assertTrue(answer.getString("ostpMsg").contains("<UserID>Łukasz</UserID>"));
    }

    @Test
    public void throughTheFrontDoorTheScreenShowsTheTrustedServerIdentityError() throws Exception {
        // Without the identity step the screen shows TSI_ERROR's text, and the empty answers()
        // shows that nothing was posted.
        String result = shown(pushMessage(server.qrCode("Reg", "alice")));

        assertEquals(com.garletra.ostp.types.OstpError.Error.TSI_ERROR.text(), result);
        assertTrue(server.answers().isEmpty());
    }

    @Test
    public void badCodesNoNetworkAndASwitchedOffServiceAreReported() throws Exception {
        // Text that is not JSON is reported as an invalid code.
        assertEquals(string(R.string.msg_qr_invalid), shown(pushMessage("no json")));
        // Well-formed JSON whose "u" points at an unknown path on the server is also reported as
        // an invalid code.
        assertEquals(string(R.string.msg_qr_invalid), shown(pushMessage("{\"u\":\"" + server.url() + "/nowhere?x=1\"}")));

        // Turning the main switch off in "Preferences" makes an otherwise valid code end in the
        // OSTP error message. commit() writes synchronously, so the screen built next already sees
        // the change.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                .edit().putBoolean(Fido.SWITCH_MAIN, false).commit();
        assertEquals(string(R.string.msg_qr_ostp_error), shown(pushMessage(server.qrCode("Reg", "alice"))));

        // With no active network, the case is checked on QRProcessor directly, through a listener,
        // not through the screen.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // A one-element array lets the anonymous listener store the code; -1 means no status has
        // arrived.
        final int[] status = {-1};
        new QRProcessor().processMessage(RuntimeEnvironment.getApplication(), server.qrCode("Reg", "alice"),
                new IQRProcessingListener() {
                    @Override
                    public void onQRProcessStatusChanged(int resultCode, com.garletra.ostp.types.OstpError.Error error) {
                        status[0] = resultCode;
                    }
                });
        // The status is read right after processMessage returns, so the test expects the network
        // status to be reported before that return.
        assertEquals(QRProcessor.STATUS_NETWORK_NOT_AVAILABLE, status[0]);
    }

    @Test
    public void pushRegistrationIsCachedPerAppVersion() throws Exception {
        final PushNotificationProcessor push = new PushNotificationProcessor(RuntimeEnvironment.getApplication());
        final String[] received = new String[1];
        // Nothing is cached at first, so getRegId returns null and delivers the ID later through
        // the listener; the pump waits until it arrives.
        assertNull(push.getRegId("sender-1", new RegistrationIdListener() {
            @Override
            public void onRegIdReceived(String regId) {
                received[0] = regId;
            }
        }));
        Host.pump(null, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received[0] != null;
            }
        });

        // With the ID cached, a call with a null listener returns it directly.
        assertEquals(received[0], push.getRegId("sender-1", null));

        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        // Raising versionCode and reinstalling the package info makes the cached ID stale, so the
        // same call returns null again.
        info.versionCode++;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        assertNull(push.getRegId("sender-1", null));
    }

    @Test
    public void aServerAskingForPushGetsThePushIdWithTheAnswer() throws Exception {
        OstpServiceTest.passedTrustedServerIdentity(server.url(), "none");
        // With a sender ID set on the server, the code asks for push, and the posted answer must
        // carry pnMfacRegID.
        server.setSenderId("sender-2");

        assertEquals(string(R.string.msg_qr_success), shown(pushMessage(server.qrCode("Reg", "alice"))));

        // A separate processor instance finds the same cached ID, and it must equal the one the
        // server received.
        String regId = new PushNotificationProcessor(RuntimeEnvironment.getApplication()).getRegId("sender-2", null);
        assertNotNull(regId);
        assertEquals(regId, server.answers().get(0).getString("pnMfacRegID"));
    }

    @Test
    public void anAnswerPostedBeforeThePushIdArrivesIsPostedAgainWithIt() throws Exception {
        OstpServiceTest.passedTrustedServerIdentity(server.url(), "none");
        server.setSenderId("sender-3");
        final Context app = RuntimeEnvironment.getApplication();
        // Only builds the screen; the pump below drives it with a user that bumps the app version
        // while the EULA is open.
        Robolectric.buildActivity(PushNotActivity.class, pushMessage(server.qrCode("Reg", "alice"))).setup();

        Host.pump(new Host.User() {
            @Override
            public void on(Activity activity) throws Exception {
                if (activity instanceof com.garletra.android.framework.ui.EulaDialogActivity) {
                    // The app is updated while the user reads the EULA: the push ID cached after
                    // the scan no longer counts when the answer is posted.
                    while (app.getSharedPreferences("GCMPreferences", Context.MODE_PRIVATE).getString("sender-3", "").isEmpty()) {
                        Thread.sleep(5);
                    }
                    PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                    info.versionCode++;
                    shadowOf(app.getPackageManager()).installPackage(info);
                }
                // Every screen, the EULA included, is then answered as in the other tests.
                OstpServiceTest.AGREE.on(activity);
            }
        }, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The wait ends only when the first recorded answer carries a non-empty
                // pnMfacRegID.
                return !server.answers().isEmpty() && server.answers().get(0).getString("pnMfacRegID").length() > 0;
            }
        });

        // The posted ID must match the one cached now, after the version change.
        assertEquals(new PushNotificationProcessor(app).getRegId("sender-3", null),
                server.answers().get(0).getString("pnMfacRegID"));
    }

    @Test
    public void aPushMessageIsNotifiedAndOpensTheResultScreen() throws Exception {
        OstpServiceTest.passedTrustedServerIdentity(server.url(), "none");
        Context app = RuntimeEnvironment.getApplication();
        // Two broadcasts in order: a registration carrying "APA-1", then a message carrying a code
        // and the text to show.
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA-1");
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", server.qrCode("Reg", "alice")).putExtra("textToDisplay", "Sign in to rp?");

        for (Intent push : new Intent[] { registration, message }) {
            // Play services sends an ordered broadcast to the app's receiver.
            app.sendOrderedBroadcast(push.addCategory(app.getPackageName()).setPackage(app.getPackageName()), null);
            // Idling the main looper lets the receiver run; it must have started GcmIntentService.
            // The test then runs handleIntent itself on a service built from that intent.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        }

        // After the registration intent, the service reports the ID it was given.
        assertEquals("APA-1", GcmIntentService.getRegId());
        // The message intent leaves a notification under NOTIFICATION_ID whose content text is the
        // textToDisplay extra.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Sign in to rp?", shadowOf(notification).getContentText());
        // A tap is simulated by opening the result screen with the intent saved in the
        // notification's PendingIntent; the code inside it succeeds, as in the first test.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(string(R.string.msg_qr_success), shown(tap));
    }

    @Test
    public void theClientCallsTheServersRestInterface() throws Exception {
        // Both base URLs point at the local server; the RP URL uses its /login path.
        RPClient.setFIDOURL(server.url());
        RPClient.setRPURL(server.url() + "/login");
        server.addAccount("alice", "secret");
        RPClient client = new RPClient();

        assertTrue(client.Login("alice", "secret").isStatusOk);
        // A wrong password gives a response whose isStatusOk is false.
        assertFalse(client.Login("alice", "wrong").isStatusOk);
        assertTrue(client.RegisterGET("alice", "Alice", "bind", "phone").contains("<Reg>"));
        String registration = "<OSTPResp><Reg><UserID>alice</UserID><Tokens><Token><Info><TokenID>t-1</TokenID>"
                + "<TAID>T#1</TAID></Info></Token></Tokens></Reg></OSTPResp>";
        RPClient$Response posted = client.RegisterPOST(registration);
        assertTrue(posted.isStatusOk);
        // The UserID inside the posted registration comes back in mUserIdList.
        assertEquals("[alice]", posted.mUserIdList.toString());
        HashMap<String, ArrayList<String>> tokens = client.Tokens("alice");
        assertEquals("[t-1]", tokens.get(client.TOKENID).toString());
        assertTrue(client.AuthnticationGET("Pay 10 EUR", null, null).contains("<Transaction><Text>"));
        assertTrue(client.AuthnticationPOST("<OSTPResp><Auth/></OSTPResp>").isStatusOk);
        assertTrue(client.Deregister("alice", "t-1").contains("<TokenID>t-1</TokenID>"));
        // After the only token is deregistered, Tokens returns null, not an empty map.
        assertNull(client.Tokens("alice"));
        // GETRequest returns the parsed JSON body of a GET to any URL on the server.
        assertEquals("ok", client.GETRequest(server.url() + "/ostp/registration?userID=bob").getString("status"));
    }
}
