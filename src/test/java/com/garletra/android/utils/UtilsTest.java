/*
 * Checks four helpers of the utils package under Robolectric: TLVType encoding and decoding,
 * AppConfManager's lookup in a settings file with fallback to defaults, URLHelper's reduction of
 * URLs, and MessageBox dialogs. Each test builds its own objects; the settings test is the only
 * one that touches the application's files directory.
 */
package com.garletra.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garletra.android.HostRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(HostRunner.class)
public class UtilsTest {

    @Test
    public void tlvSegmentsAreEncodedAndReadBackByTag() throws Exception {
        TLVType tlv = new TLVType();
        tlv.addTLVSegment((byte) 1, new byte[] { (byte) 0xAA, (byte) 0xBB });
        tlv.addTLVSegment((byte) 2, new byte[0]);
        byte[] bytes = tlv.getTLVBytes();
        // The expected bytes show the layout: one tag byte, a two-byte big-endian length, then the
        // value; tag 1 gets 0x00 0x02 before AA BB, and the empty tag 2 still writes its length
        // 0x00 0x00.
        assertArrayEquals(new byte[] { 1, 0, 2, (byte) 0xAA, (byte) 0xBB, 2, 0, 0 }, bytes);

        TLVType decoded = new TLVType(bytes);
        assertArrayEquals(new byte[] { (byte) 0xAA, (byte) 0xBB }, decoded.getValueOfTag((byte) 1));
        // A tag that is absent reads back as null rather than as an empty array.
        assertNull(decoded.getValueOfTag((byte) 3));
        try {
            // Tag 1 declares a length of 5 but only one value byte follows, so the constructor is
            // expected to throw IOException.
            new TLVType(new byte[] { 1, 0, 5, 1 });
            fail();
        } catch (IOException e) {
            // a segment cut short
        }
    }

    @Test
    public void settingsComeFromTheFileOrTheirDefaults() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.conf");
        HashMap<String, String> defaults = new HashMap<String, String>();
        defaults.put("server", "https://default.example");
        defaults.put("retries", "3");
        AppConfManager conf = new AppConfManager(defaults, file);
        assertEquals("https://default.example", conf.get("server"));

        try (FileWriter out = new FileWriter(file)) {
            out.write("server=https://conf.example\n");
        }
        // The same instance sees a file written after it was created, so values must be read at
        // lookup time; retries, missing from the file, still falls back to its default.
        assertEquals("https://conf.example", conf.get("server"));
        assertEquals("3", conf.get("retries"));
        // With no defaults and no file path, a lookup gives null instead of failing.
        assertNull(new AppConfManager(null, (String) null).get("server"));
    }

    @Test
    public void urlsAreReducedToDomainLogoPathAndNormalForm() {
        assertEquals("rp.example", URLHelper.getDomainName("https://www.rp.example/login?x=1"));
        assertEquals("https://rp.example/ostp/info", URLHelper.getLogoPath("https://rp.example", "/ostp/info"));
        // The normal form keeps scheme, host, port and path but drops query and fragment;
        // unparsable input gives null.
        assertEquals("https://rp.example:8443/login", URLHelper.normalizeURL("https://rp.example:8443/login?x=1#top"));
        assertNull(URLHelper.normalizeURL("not a url"));
        assertNull(URLHelper.getLogoPath(null, "/ostp/info"));
    }

    @Test
    public void messageBoxesShowOkAndErrorDialogsOnTheMainThread() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] ok = new boolean[1];

        new MessageBox(activity).show_OK("Saved", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ok[0] = true;
            }
        });
        // The main looper is idled so that work show_OK posts to the main thread runs before the
        // dialog is fetched; it is idled again after the click so the listener runs.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Saved", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ok[0]);

        new MessageBox(activity).showError("Failed");
        ShadowLooper.idleMainLooper();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Failed", shadowOf(error).getMessage().toString());
        // The error dialog takes no listener but is still expected to show a positive button.
        assertTrue(error.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
    }
}
