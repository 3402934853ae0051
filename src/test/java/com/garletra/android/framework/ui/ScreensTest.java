/*
 * Robolectric tests for the framework's screens: settings tabs, EULA dialog, web help, result,
 * selection and transaction activities. Most tests first store EULA agreement with agreed(),
 * because a refused EULA finishes the settings screen. settings() builds MainActivity with the tab
 * to restore and idles the main looper, so fragments and lists exist before assertions. Tests that
 * wait on other activities or background work go through Host.pump, which takes a per-activity
 * callback and a stop condition. waitingCaller attaches a SharedObject lock id to an intent, and
 * the activity under test posts its result to that lock, which the test reads with result().
 */
package com.garletra.android.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.logs.LogServer;
import com.garletra.android.Host;
import com.garletra.android.HostRunner;
import com.garletra.android.framework.api.AuthenticatorApi$StateEnum;
import com.garletra.android.framework.service.EulaManager;
import com.garletra.android.framework.service.Fido;
import com.garletra.android.framework.service.FidoCore;
import com.garletra.android.framework.service.LocaleChangeReceiver;
import com.garletra.android.framework.service.SelectAuthenticatorActivity;
import com.garletra.android.framework.service.TokenManager;
import com.garletra.android.framework.service.TokenManager$Token;
import com.garletra.android.framework.service.TransactionActivity;
import com.garletra.android.framework.tm.TokenManagerTest;
import com.garletra.android.utils.SharedObject;
import com.garletra.ostp.types.OstpError;
import com.dorrotro.mfac.service.resources.R;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        Host.device();
    }

    /**
     * Uses commit rather than apply, so the flag is written before the next screen is built and
     * read.
     */
    static void agreed() {
        RuntimeEnvironment.getApplication().getSharedPreferences("EULAPrefs", Context.MODE_PRIVATE)
                .edit().putBoolean("IS_AGREED", true).commit();
    }

    /**
     * The tab name goes into the saved-state bundle under LASTTAB, so setup(saved) treats it as a
     * restore. An empty name, as in the first test, leaves the Settings tab showing. Idling the
     * main looper runs posted work, such as filling the authenticator list, before the controller
     * is returned.
     */
    static ActivityController<MainActivity> settings(String tab) {
        Intent intent = new Intent("android.intent.action.DisplaySettings");
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Bundle saved = new Bundle();
        saved.putString("LASTTAB", tab);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup(saved);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Casts whatever dialog was shown last in the test, so the caller must know the last dialog is
     * an AlertDialog.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsNeedTheirActionAndCloseWhenTheEulaIsRefused() throws Exception {
        // Without the DisplaySettings action, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get().isFinishing());

        ActivityController<MainActivity> screen = settings("");
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("Settings") instanceof SettingsTab);
        // A one-element array lets the anonymous callback set a flag that the stop condition can
        // read.
        final boolean[] refused = new boolean[1];
        // The callback presses back on the EULA activity, which refuses it. Pumping stops once
        // that has happened.
        Host.pump(new Host.User() {
            @Override
            public void on(Activity activity) {
                if (activity instanceof EulaDialogActivity) {
                    activity.onBackPressed();
                    refused[0] = true;
                }
            }
        }, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refused[0];
            }
        });
        // The finishing check comes after the screen has gone through pause and resume with the
        // EULA refused.
        screen.pause().resume();

        assertTrue(screen.get().isFinishing());
        assertFalse(EulaManager.isEluaAgreed());
    }

    @Test
    public void theLastTabIsRestored() {
        agreed();
        MainActivity screen = settings("About").get();

        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("About") instanceof AboutTab);
        // Both the tab fragment and the TabHost's current tab are restored from LASTTAB.
        assertEquals("About", screen.mTabHost.getCurrentTabTag());
    }

    @Test
    public void theSettingsTabListsAuthenticatorsAndRunsTheirButtons() throws Exception {
        agreed();
        // Registers "alice" on the first token, so its row in the list shows the checkmark
        // drawable.
        TokenManager$Token token = TokenManager.instance().tokens(null).get(0);
        TokenManagerTest.register(token, TokenManagerTest.registerIn("alice", TokenManagerTest.challenge(32)));
        MainActivity screen = settings("Settings").get();
        ListView list = (ListView) screen.findViewById(R.id.lv_authenticators);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Fingerprint", ((TextView) row.findViewById(R.id.tv_tmname)).getText().toString());
        assertEquals(R.drawable.checkmark, shadowOf(((ImageView) row.findViewById(R.id.img_tmenable)).getDrawable()).getCreatedFromResId());

        // Clicking the name opens a dialog with the token description. The first child of its
        // custom view leads to a second dialog.
        row.findViewById(R.id.tv_tmname).performClick();
        AlertDialog ui = latestDialog();
        assertEquals("Uses the fingerprint sensor of this device to sign in.", shadowOf(ui).getMessage().toString());
        ((LinearLayout) shadowOf(ui).getView()).getChildAt(0).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After that dialog's positive button is pressed and the looper is idled, alice's Setup
        // state on the token reads "no".
        assertEquals("no", TokenManagerTest.state(TokenManager.instance().tokens(null).get(0), AuthenticatorApi$StateEnum.Setup, "alice"));

        ((CheckBox) screen.findViewById(R.id.cb_switch_main)).performClick();
        // The main switch disables Fido as a whole. The repopulated row then shows the inverted
        // checkmark.
        assertFalse(Fido.Instance().isEnabled());
        shadowOf(list).populateItems();
        assertEquals(R.drawable.checkmark_inv, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.img_tmenable))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLocaleChangeClearsTheAuthenticatorCache() {
        agreed();
        settings("Settings");
        android.content.SharedPreferences cache = RuntimeEnvironment.getApplication()
                .getSharedPreferences("asmCache", Context.MODE_PRIVATE);
        // Building the settings screen caches the one token in asmCache.
        assertEquals(1, cache.getInt("TOKEN_LIST_SIZE", 0));

        new LocaleChangeReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_LOCALE_CHANGED));

        // The getInt default is 0, so reading -1 proves the receiver wrote -1 rather than removing
        // the key. The token entry itself is removed.
        assertEquals(-1, cache.getInt("TOKEN_LIST_SIZE", 0));
        assertFalse(cache.contains("TOKEN_0"));
    }

    @Test
    public void theAboutTabShowsTheVersionAndOpensHelp() {
        agreed();
        MainActivity screen = settings("About").get();

        assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
        screen.findViewById(R.id.online_help_url).performClick();
        // The help screen is started through the application, so the next started activity is read
        // from the application's shadow.
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebHelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(screen.getString(R.string.online_help_url), help.getStringExtra("online_url"));
    }

    @Test
    public void theQrTabHandsTheScannedCodeToTheResultScreen() {
        agreed();
        MainActivity screen = settings("QR capture").get();
        // The scan button starts an activity for SCAN_ACTION instead of scanning in place.
        screen.findViewById(R.id.bt_scan).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScanQRTab.SCAN_ACTION, scan.getAction());

        // Feeds a scanned text back as the scanner's OK result. The tab forwards it unchanged as
        // push_msg to PushNotActivity.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(ScanQRTab.SCAN_RESULT, "{\"u\":\"x\"}"));
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(PushNotActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("{\"u\":\"x\"}", result.getStringExtra("push_msg"));

        // An OK result from the result screen switches the TabHost back to its first tab (index
        // 0).
        shadowOf(screen).receiveResult(result, Activity.RESULT_OK, null);
        assertEquals(0, screen.mTabHost.getCurrentTab());
    }

    @Test
    public void sendLogsUploadsTheLogFileToTheConfiguredServer() throws Exception {
        agreed();
        final LogServer server = new LogServer();
        try {
            // MFAC.conf in the app's files directory names the upload server as a
            // Logs_Upload_Server= line. It is written before the settings screen is built.
            File conf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MFAC.conf");
            conf.getParentFile().mkdirs();
            // The writer is closed by try-with-resources, which flushes the line to disk before
            // anything reads the file.
            try (FileWriter out = new FileWriter(conf)) {
                out.write("Logs_Upload_Server=" + server.uploadUrl() + "\n");
            }
            MainActivity screen = settings("Settings").get();

            shadowOf(screen).clickMenuItem(R.id.menusendlogs);
            // The menu item first asks for confirmation, and the upload starts only on the
            // positive button.
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // No activity needs driving, so the callback is null. Pumping continues until a toast
            // appears, which marks the end of the send.
            Host.pump(null, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });

            assertEquals("Logs sent.", ShadowToast.getTextOfLatestToast());
            // The server records each upload as a path and its content. The log path and the
            // package line come from the app's package name.
            assertEquals("Logs/com.dorrotro.mfac.service.resources.log", server.files().get(0).getKey());
            assertTrue(server.files().get(0).getValue().contains("Package : com.dorrotro.mfac.service.resources"));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void webHelpLoadsItsPageAndSendsOtherSitesOut() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebHelpActivity.class)
                .putExtra("online_url", "https://www.dorrotro.example/help");
        WebHelpActivity screen = Robolectric.buildActivity(WebHelpActivity.class, intent).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.web_help_view1);
        assertEquals("https://www.dorrotro.example/help", shadowOf(web).getLastLoadedUrl());

        // Marking that the view can go back makes onPageFinished enable the back item. The forward
        // item stays disabled because going forward was never enabled.
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.dorrotro.example/help");
        assertTrue(screen.backItem.isEnabled());
        assertFalse(screen.forwardItem.isEnabled());
        assertTrue(screen.refreshItem.isEnabled());

        // Starting a page on another host hands the address to an ACTION_VIEW intent instead of
        // loading it in this view.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://elsewhere.example/", null);
        Intent out = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://elsewhere.example/", out.getDataString());
    }

    @Test
    public void theEulaAnswerReachesTheWaitingThreadAndIsKept() throws Exception {
        // Collects the URL loaded inside the callback so it can be asserted after pumping ends.
        final String[] page = new String[1];
        // From the main thread, as the settings screen does: the dialog is waited for on a thread
        // of its own.
        EulaManager.showEulaDialog();
        Host.pump(new Host.User() {
            @Override
            public void on(Activity activity) {
                // The view button shows the web layout with the bundled EULA page. Back then
                // returns to the dialog layout instead of closing, and agree records the answer.
                activity.findViewById(R.id.bt_viewelua).performClick();
                page[0] = shadowOf((WebView) activity.findViewById(R.id.wv_eula)).getLastLoadedUrl();
                assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_webview).getVisibility());
                activity.onBackPressed();
                assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_eluadialog).getVisibility());
                activity.findViewById(R.id.bt_agree).performClick();
            }
        }, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EulaManager.isEluaAgreed();
            }
        });

        assertEquals("file:///android_asset/eula/index.html", page[0]);
        // The agreement is kept after the waiting thread has finished.
        assertTrue(EulaManager.isEluaAgreed());
    }

    @Test
    public void theResultScreenShowsAPresetResult() {
        // Both image and text are passed as extras, so the screen starts straight in its result
        // layout.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushNotActivity.class)
                .putExtra("ivResultImage", R.drawable.ok)
                .putExtra("tvResultText", RuntimeEnvironment.getApplication().getString(R.string.msg_qr_success));
        ActivityController<PushNotActivity> screen = Robolectric.buildActivity(PushNotActivity.class, intent).setup();

        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.lyt_result_not).getVisibility());
        // Closing the result reports RESULT_OK to whichever screen started it.
        screen.get().findViewById(R.id.qr_bt_close_not).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
    }

    /**
     * acquireLockId registers the lock and returns the id the activity looks up under LOCK. The
     * activity stores its result on the lock, so the test can read it afterwards with result().
     */
    static SharedObject waitingCaller(Intent intent) {
        SharedObject lock = new SharedObject("");
        intent.putExtra("LOCK", SharedObject.acquireLockId(lock));
        return lock;
    }

    @Test
    public void theSelectionAndTransactionScreensAnswerTheirCaller() {
        // With an empty token list, the screen shows its no-methods view.
        Intent select = new Intent(RuntimeEnvironment.getApplication(), SelectAuthenticatorActivity.class)
                .putStringArrayListExtra("CHOOSETOKENLIST", new ArrayList<String>());
        SharedObject selection = waitingCaller(select);
        SelectAuthenticatorActivity selector = Robolectric.buildActivity(SelectAuthenticatorActivity.class, select).setup().get();
        assertEquals(View.VISIBLE, selector.findViewById(R.id.no_auth_methods_enabled).getVisibility());
        // The settings button opens the settings screen. Returning OK from it makes the selection
        // screen answer RESULT_REFRESH_LIST, so the caller can rebuild the list.
        selector.findViewById(R.id.settings).performClick();
        Intent settings = shadowOf(selector).getNextStartedActivity();
        assertEquals("android.intent.action.DisplaySettings", settings.getAction());
        shadowOf(selector).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(Integer.valueOf(SelectAuthenticatorActivity.RESULT_REFRESH_LIST), selection.result());

        // The extras give the transaction text, turn the extra button on and set its label.
        Intent confirm = new Intent(RuntimeEnvironment.getApplication(), TransactionActivity.class)
                .putExtra(FidoCore.TRANS_TEXT, "<p>Pay 10 EUR</p>")
                .putExtra(TransactionActivity.IS_BUTTON_PRESENT, true)
                .putExtra(TransactionActivity.BUTTON_TEXT, "Change amount");
        SharedObject transaction = waitingCaller(confirm);
        TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class, confirm).setup().get();
        TextView change = (TextView) screen.findViewById(R.id.tv_change_amount);
        assertEquals("Change amount", change.getText().toString());
        change.performClick();
        // The extra button answers with the UPDATE error code.
        assertEquals(Integer.valueOf(OstpError.Error.UPDATE.code()), transaction.result());

        // A new lock replaces the LOCK extra on the same intent, so the second screen reports to
        // its own lock.
        SharedObject back = waitingCaller(confirm);
        Robolectric.buildActivity(TransactionActivity.class, confirm).setup().get().onBackPressed();
        assertEquals(Integer.valueOf(OstpError.Error.CANCELED.code()), back.result());
        // The first screen loaded the transaction text into its WebView with a base URL.
        assertNotNull(shadowOf((WebView) screen.findViewById(R.id.wv_transtext)).getLastLoadDataWithBaseURL());
    }
}
