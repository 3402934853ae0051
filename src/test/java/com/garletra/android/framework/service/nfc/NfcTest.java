/*
 * Tests NFCProcesActivity. An NDEF-discovered intent carrying an OIDP frame opens the screen,
 * which processes the OSTP request inside and prepares an answer. The test simulates the beam by
 * calling createNdefMessage and then onNdefPushComplete, and decodes the beamed OIDP payload back
 * to text. The helpers work in sequence: discovered builds the intent, read opens the screen and
 * waits, push beams the answer and decodes it. The cases cover registration with and without a
 * checked server identity, authentication success and failure, a recreated screen, a corrupted
 * frame, and the two switches.
 */
package com.garletra.android.framework.service.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.TextView;

import com.example.rp.RelyingPartyServer;
import com.garletra.android.Host;
import com.garletra.android.HostRunner;
import com.garletra.android.framework.service.Fido;
import com.garletra.android.framework.service.OstpServiceTest;
import com.garletra.oidp.Oidp;
import com.garletra.oidp.OidpTest;
import com.dorrotro.mfac.service.resources.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(HostRunner.class)
public class NfcTest {

    @Before
    public void setUp() throws Exception {
        Host.device();
    }

    /** The intent the device delivers when a peer's OIDP frame is read. */
    static Intent discovered(byte[] frame) {
        // The record and the intent use the screen's own MIME type, so the frame is delivered as
        // one the screen handles.
        NdefRecord record = NdefRecord.createMime(NFCProcesActivity.MIME_TYPE_STRING, frame);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .setClass(RuntimeEnvironment.getApplication(), NFCProcesActivity.class)
                .setType(NFCProcesActivity.MIME_TYPE_STRING)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { new NdefMessage(record) });
    }

    /** Opens the screen on the frame and waits until it has an answer or an outcome to show. */
    static NFCProcesActivity read(byte[] frame) throws Exception {
        final NFCProcesActivity screen = Robolectric.buildActivity(NFCProcesActivity.class, discovered(frame)).setup().get();
        Host.pump(OstpServiceTest.AGREE, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any of three outcomes ends the wait: an answer ready to push, a mode set while
                // the message layout is visible, or a dialog. Since && binds tighter than ||, the
                // mode only counts together with the visible layout.
                return NFCProcesActivity.getPushMessage(screen) != null || NFCProcesActivity.getMode(screen) != null
                        && screen.findViewById(R.id.lyt_message).getVisibility() == View.VISIBLE
                        || ShadowDialog.getLatestDialog() != null;
            }
        });
        return screen;
    }

    /** The device beams the answer at the next tap and reports the push complete. */
    static String push(NFCProcesActivity screen) throws Exception {
        // The answer is taken before onNdefPushComplete, which then updates the screen. Idling the
        // main looper lets those updates run before message() reads the text.
        NdefMessage answer = screen.createNdefMessage(null);
        screen.onNdefPushComplete(null);
        ShadowLooper.idleMainLooper();
        // Only the first record's payload is read; Oidp unwraps the frame back to the OSTP text.
        return new Oidp().parseOidpMessage(answer.getRecords()[0].getPayload());
    }

    static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_message1)).getText().toString();
    }

    @Test
    public void aRegistrationReadOverNfcIsAnsweredAndItsResultShown() throws Exception {
        RelyingPartyServer server = new RelyingPartyServer(OstpServiceTest.FINGERPRINT_TAID);
        try {
            // The request names SERVER; swapping in the local server's URL sends the identity
            // check there, and the check refuses.
            String request = OstpServiceTest.reg("alice", OstpServiceTest.FINGERPRINT_TAID)
                    .replace(OstpServiceTest.SERVER, server.url());
            NFCProcesActivity screen = read(OidpTest.frame(OidpTest.request(request)));
            // The tap layout is visible while the answer waits for the next tap.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.lyt_tap).getVisibility());

            // Through the front door the identity check refuses, and the answer says so.
            assertEquals("TSI Error", push(screen));
            assertEquals(screen.getString(R.string.nfc_reg_error_m1), message(screen));
        } finally {
            server.stop();
        }

        // Second half: with SERVER's identity marked as checked, the same request is answered with
        // an OSTP response and the success message.
        OstpServiceTest.passedTrustedServerIdentity(OstpServiceTest.SERVER, "none");
        NFCProcesActivity screen = read(OidpTest.frame(OidpTest.request(OstpServiceTest.reg("alice", OstpServiceTest.FINGERPRINT_TAID))));
        assertTrue(push(screen).startsWith("<OSTPResp"));
        assertEquals(screen.getString(R.string.nfc_reg_succes_m1), message(screen));
    }

    @Test
    public void anAuthenticationReadOverNfcClosesOnSuccessAndNamesTheUserOnFailure() throws Exception {
        OstpServiceTest.passedTrustedServerIdentity(OstpServiceTest.SERVER, "none");
        // Registers alice over NFC first, so the following authentication has a registration to
        // sign with; this answer is never pushed.
        read(OidpTest.frame(OidpTest.request(OstpServiceTest.reg("alice", OstpServiceTest.FINGERPRINT_TAID))));

        NFCProcesActivity screen = read(OidpTest.frame(OidpTest.request(OstpServiceTest.auth("alice", OstpServiceTest.FINGERPRINT_TAID, null))));
        String answer = push(screen);

        assertTrue(answer.contains("<SignData>"));
        // A successful authentication closes the screen.
        assertTrue(screen.isFinishing());

        // carol was never registered, so the answer fails and the second message line names her
        // twice.
        screen = read(OidpTest.frame(OidpTest.request(OstpServiceTest.auth("carol", OstpServiceTest.FINGERPRINT_TAID, null))));
        push(screen);
        assertEquals(screen.getString(R.string.nfc_auth_error_m1), message(screen));
        assertEquals("carol could not be authenticated. Please try again, carol.",
                ((TextView) screen.findViewById(R.id.tv_message2)).getText().toString());
    }

    @Test
    public void aRestoredScreenAnswersTheNextRequestItReads() throws Exception {
        OstpServiceTest.passedTrustedServerIdentity(OstpServiceTest.SERVER, "none");
        // The controller is kept so that the activity can be recreated and sent a new intent.
        org.robolectric.android.controller.ActivityController<NFCProcesActivity> controller = Robolectric.buildActivity(
                NFCProcesActivity.class, discovered(OidpTest.frame(OidpTest.request(OstpServiceTest.reg("alice", OstpServiceTest.FINGERPRINT_TAID))))).setup();
        Host.pump(OstpServiceTest.AGREE, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NFCProcesActivity.getPushMessage(controller.get()) != null;
            }
        });
        // Recreating the activity moves it to a new instance; restored holds the push message that
        // instance carries after the restore.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        final NFCProcesActivity screen = controller.get();
        final NdefMessage restored = NFCProcesActivity.getPushMessage(screen);

        // The new intent goes to the restored screen; the wait needs a push message that is a
        // different object from the restored one, meaning the new request has been answered.
        controller.newIntent(discovered(OidpTest.frame(OidpTest.request(OstpServiceTest.auth("alice", OstpServiceTest.FINGERPRINT_TAID, null)))));
        Host.pump(null, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NFCProcesActivity.getPushMessage(screen) != null && NFCProcesActivity.getPushMessage(screen) != restored;
            }
        });

        assertTrue(push(screen).contains("<SignData>"));
    }

    @Test
    public void aFrameThatFailsItsChecksShowsTheErrorAndPushesNothing() throws Exception {
        byte[] frame = OidpTest.frame(OidpTest.request("<OSTPReq/>"));
        // Flipping one bit of a built frame makes it fail its checks: a dialog shows, and
        // createNdefMessage has nothing to return.
        frame[12] ^= 1;

        NFCProcesActivity screen = read(frame);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(screen.createNdefMessage(null));
    }

    @Test
    public void switchedOffTheServiceShowsTheDisabledMessageAndTheNfcSwitchClosesTheScreen() throws Exception {
        // With the main switch off, the screen shows the disabled message and has no answer to
        // push.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                .edit().putBoolean(Fido.SWITCH_MAIN, false).commit();
        NFCProcesActivity screen = read(OidpTest.frame(OidpTest.request(OstpServiceTest.reg("alice", OstpServiceTest.FINGERPRINT_TAID))));
        assertEquals(screen.getString(R.string.nfc_dis_error_m1), message(screen));
        assertNull(screen.createNdefMessage(null));

        // With the NFC switch off as well, the screen finishes on setup, so even an empty frame is
        // enough.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                .edit().putBoolean(NFCProcesActivity.SWITCH_NFC, false).commit();
        assertTrue(Robolectric.buildActivity(NFCProcesActivity.class, discovered(new byte[0])).setup().get().isFinishing());
    }
}
