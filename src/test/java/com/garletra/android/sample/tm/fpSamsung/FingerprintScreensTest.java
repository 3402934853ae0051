/*
 * Robolectric tests of three fingerprint-sample screens: the prompt asking to register a finger,
 * MainFragment cutting an asset strip into frames, and TransactionActivity showing a relying
 * party's domain and logo. Only the third test calls Host.device() and runs a RelyingPartyServer,
 * which it stops in a finally block so that a failed assertion does not leave the server running.
 */
package com.garletra.android.sample.tm.fpSamsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.rp.RelyingPartyServer;
import com.garletra.android.Host;
import com.garletra.android.HostRunner;
import com.garletra.android.framework.service.FidoCore;
import com.garletra.android.framework.service.TransactionActivity;
import com.garletra.android.framework.tm.core.TmCore;
import com.garletra.android.utils.SharedObject;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class FingerprintScreensTest {

    @Test
    public void theRegisterAFingerPromptAnswersOk() {
        // setup() takes the activity through create, start and resume, so its layout exists before
        // the button is looked up.
        Activity prompt = Robolectric.buildActivity(SystemRegActivity.class).setup().get();

        prompt.findViewById(R.id.btn_registr).performClick();

        // The click is expected to set RESULT_OK and finish the activity; no caller receives the
        // result here, so the shadow's recorded result code is read instead.
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void aStripOneFrameTallIsItsOwnFrame() {
        MainFragment fragment = new MainFragment();
        fragment.initFrag(RuntimeEnvironment.getApplication());

        // An asset strip one frame of 540 pixels tall is expected to come back as a single frame
        // that has not been recycled.
        java.util.List<android.graphics.Bitmap> frames = fragment.getBitmapFromAsset("images/idle.png", 540);

        assertEquals(1, frames.size());
        assertFalse(frames.get(0).isRecycled());
    }

    @Test
    public void theTransactionScreenShowsTheRelyingPartysLogoAndDomain() throws Exception {
        Host.device();
        RelyingPartyServer server = new RelyingPartyServer();
        try {
            // The extras carry the transaction text, a logo URL on the local server (its url()
            // plus TmCore.LOGO_PATH_EXTENSION), the domain to show, and a lock id from
            // SharedObject.acquireLockId.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionActivity.class)
                    .putExtra(FidoCore.TRANS_TEXT, "<p>Pay 10 EUR</p>")
                    .putExtra(TmCore.LOGO_PATH, server.url() + TmCore.LOGO_PATH_EXTENSION)
                    .putExtra(TmCore.DOMAIN_NAME, "localhost")
                    .putExtra("LOCK", SharedObject.acquireLockId(new SharedObject("")));
            final Activity screen = Robolectric.buildActivity(TransactionActivity.class, intent).setup().get();

            // Host.pump gets a condition that turns true once domainTxt holds text; the assertions
            // read the views only after that.
            Host.pump(null, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ((TextView) screen.findViewById(R.id.domainTxt)).getText().length() > 0;
                }
            });

            assertEquals("localhost", ((TextView) screen.findViewById(R.id.domainTxt)).getText().toString());
            // The logo is expected to have been set on client_icon as a drawable.
            assertNotNull(((ImageView) screen.findViewById(R.id.client_icon)).getDrawable());
        } finally {
            server.stop();
        }
    }
}
