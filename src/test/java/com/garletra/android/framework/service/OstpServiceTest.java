/*
 * Drives FidoService end to end through IFidoService with OSTP requests, XML strings wrapped in
 * JSON commands. Host stands in for the device and the user: setUp resets the program's
 * singletons, maps the relying party's uid to its package and seeds the trusted-server cache, so
 * origin checks pass without any network call. Each send binds a fresh service and runs the call
 * on a caller thread, while the main thread launches each started activity and hands it to a User
 * that clicks as a person would. Tests read the result code (a ResultType ordinal) and the Out
 * fields of the reply.
 */
package com.garletra.android.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.garletra.android.Host;
import com.garletra.android.framework.agent.api.ResultType;
import com.garletra.android.framework.ui.EulaDialogActivity;
import com.dorrotro.mfac.service.resources.R;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.garletra.android.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(HostRunner.class)
public class OstpServiceTest {

    public static final String SERVER = "https://rp.example";
    static final String RP_APP = "com.rp.app";
    static final int RP_UID = 10123;
    /**
     * The TAID the fingerprint registration response is expected to echo; tests pass it in the
     * policy to pick the built-in token.
     */
    public static final String FINGERPRINT_TAID = "NOK#TEEFPSSAMAND1";

    /**
     * Host.device() runs first because it clears singletons and launch lists; the uid mapping and
     * the cached manifest are then set on that fresh state.
     */
    @Before
    public void setUp() throws Exception {
        Host.device();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(RP_UID, RP_APP);
        ShadowBinder.setCallingUid(RP_UID);
        passedTrustedServerIdentity(SERVER, RP_APP);
    }

    /**
     * The state a passed Trusted Server Identity check leaves for the server: its manifest cached
     * in AppListProcessor's preferences, naming the relying party's app.
     */
    public static void passedTrustedServerIdentity(String server, String app) throws Exception {
        // The preference file is named by the lowercase hex SHA-1 of the URL's UTF-8 bytes: 20
        // digest bytes give 40 characters, each byte as two digits, so 0x0a adds "0a".
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(server.getBytes("UTF-8"));
        StringBuilder name = new StringBuilder();
        for (byte b : digest) {
            name.append(String.format("%02x", b));
        }
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(name.toString(), Context.MODE_PRIVATE);
        // clear() drops any earlier entries; the app list ends with a comma after the package,
        // TSI_RESULT is true, and LAST_UPDATED is now, so the cache is still inside
        // DEFAULT_PERIOD. commit() writes synchronously, so the service sees the entries as soon
        // as this returns.
        prefs.edit().clear()
                .putString(AppListProcessor.APP_LIST, app + ",")
                .putString(AppListProcessor.URL_LIST, "")
                .putBoolean(AppListProcessor.TSI_RESULT, true)
                .putLong(AppListProcessor.UPDATE_PERIOD, AppListProcessor.DEFAULT_PERIOD)
                .putLong(AppListProcessor.LAST_UPDATED, System.currentTimeMillis())
                .commit();
    }

    /**
     * 32 random bytes in Base64 without line breaks give 44 characters (11 groups of four, the
     * last one padded), and a new value is made for every request.
     */
    static String challenge() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Registration at V 0.11: the policy accepts the one TAID with MatchPolicy ANY, and
     * ExpirationTime is 0.
     */
    public static String reg(String user, String taid) {
        return "<OSTPReq V=\"0.11\" ServerURL=\"" + SERVER + "\"><Reg>"
                + "<Policy><Accepted><TAID>" + taid + "</TAID></Accepted><MatchPolicy>ANY</MatchPolicy></Policy>"
                + "<UserID>" + user + "</UserID>"
                + "<RegInfo><Challenge><Challenge>" + challenge() + "</Challenge><ExpirationTime>0</ExpirationTime></Challenge>"
                + "<PreferredSuites><Modes>OSTP-ASYM-1PASS</Modes><AuthSuites>ES256</AuthSuites></PreferredSuites></RegInfo>"
                + "</Reg></OSTPReq>";
    }

    /**
     * Authentication at V 0.12. The UserID and the Transaction are left out when null; the
     * transaction text is passed already Base64-encoded (see b64), and ServerData tx-42 is later
     * looked for in the response.
     */
    public static String auth(String user, String taid, String transaction) {
        return "<OSTPReq V=\"0.12\" ServerURL=\"" + SERVER + "\"><Auth>"
                + "<Policy><Comb><TAID>" + taid + "</TAID></Comb></Policy>"
                + (user != null ? "<UserID>" + user + "</UserID>" : "")
                + "<AuthInfo><Challenge><Challenge>" + challenge() + "</Challenge><ExpirationTime>0</ExpirationTime></Challenge></AuthInfo>"
                + (transaction != null ? "<Transaction><Text>" + transaction + "</Text><ServerData>tx-42</ServerData></Transaction>" : "")
                + "</Auth></OSTPReq>";
    }

    /**
     * Deregistration at V 0.13 with an optional UserID and TokenID. The replace applies only to
     * the last literal, because a method call binds tighter than +, and turns it into
     * "</Dereg></OSTPReq>".
     */
    static String dereg(String user, String tokenId) {
        return "<OSTPReq V=\"0.13\" ServerURL=\"" + SERVER + "\"><Dereg>"
                + (user != null ? "<UserID>" + user + "</UserID>" : "")
                + (tokenId != null ? "<TokenID>" + tokenId + "</TokenID>" : "")
                + "</Dereg></OstpReq>".replace("OstpReq", "OSTPReq");
    }

    /**
     * Wraps the XML in an OSTP command from Origin SERVER; options such as deferredCommit or
     * checkPolicyOnly sit in In next to the request.
     */
    static String ostp(String request, String options) throws Exception {
        JSONObject in = new JSONObject(options == null ? "{}" : options).put("request", request);
        return new JSONObject().put("V", "0.1").put("Op", "OSTP").put("Origin", SERVER).put("In", in).toString();
    }

    /** The reply of one processXmlCommand call, with its code under "code". */
    static JSONObject send(final String json, Host.User user) throws Exception {
        // Each send binds its own service instance; Host.call fails it if the call has not
        // returned after 30 s.
        final IFidoService service = FidoServiceTest.bind();
        final int uid = RP_UID;
        return Host.call(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // The calling uid is set again here because the binder call runs on the caller
                // thread, not on the test thread that setUp ran on.
                ShadowBinder.setCallingUid(uid);
                List<String> parameters = new ArrayList<String>();
                parameters.add(json);
                // On success the service appends its reply as a second element; without one, an
                // empty object still gets "code", so tests read everything from one JSONObject.
                int code = service.processXmlCommand(parameters);
                return (parameters.size() > 1 ? new JSONObject(parameters.get(1)) : new JSONObject()).put("code", code);
            }
        }, user);
    }

    /** The user agrees to the EULA whenever it is shown. */
    public static final Host.User AGREE = new Host.User() {
        @Override
        public void on(Activity activity) {
            // Other activities are left alone, so AGREE can be passed to any request, whether or
            // not a EULA appears.
            if (activity instanceof EulaDialogActivity) {
                activity.findViewById(R.id.bt_agree).performClick();
            }
        }
    };

    static JSONObject register(String user) throws Exception {
        return send(ostp(reg(user, FINGERPRINT_TAID), null), AGREE);
    }

    @Test
    public void registrationShowsTheEulaOnceAndReturnsTheKeyRegistration() throws Exception {
        final int[] eulas = new int[1];
        Host.User user = new Host.User() {
            @Override
            public void on(Activity activity) throws Exception {
                if (activity instanceof EulaDialogActivity) {
                    eulas[0]++;
                }
                AGREE.on(activity);
            }
        };

        // Both registrations run under the same origin; the EULA counter must end at 1, and bob's
        // reply lists alice as well as bob.
        JSONObject first = send(ostp(reg("alice", FINGERPRINT_TAID), null), user);
        JSONObject second = send(ostp(reg("bob", FINGERPRINT_TAID), null), user);

        assertEquals(ResultType.SUCCESS.ordinal(), first.getInt("code"));
        assertEquals(ResultType.SUCCESS.ordinal(), second.getInt("code"));
        assertEquals(1, eulas[0]);
        String response = first.getJSONObject("Out").getString("response");
        assertTrue(response.startsWith("<OSTPResp"));
        assertTrue(response.contains("<TAID>" + FINGERPRINT_TAID + "</TAID>"));
        assertTrue(response.contains("<KeyRegistrationData>"));
        assertEquals("[\"alice\",\"bob\"]", second.getJSONObject("Out").getJSONArray("registeredUsers").toString());
    }

    static String tokenId(JSONObject reply) {
        // Non-greedy, so it takes the first TokenID in Out.response; null when the response has
        // none.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<TokenID>(.*?)</TokenID>")
                .matcher(reply.optJSONObject("Out").optString("response"));
        return m.find() ? m.group(1) : null;
    }

    static String b64(String text) {
        // Encodes with the platform default charset and without line breaks, so the auth XML
        // carries the text as a single Base64 line.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void aDeferredRegistrationIsCommittedByNotifyResult() throws Exception {
        // With deferredCommit the reply carries a registrationID but no registeredUsers; the
        // registration is expected to count only after NotifyResult names that ID.
        JSONObject reply = send(ostp(reg("alice", FINGERPRINT_TAID), "{\"deferredCommit\":true}"), AGREE);
        String regId = reply.getJSONObject("Out").getString("registrationID");
        assertFalse(reply.getJSONObject("Out").has("registeredUsers"));

        JSONObject notify = send(new JSONObject().put("V", "0.1").put("Op", "NotifyResult")
                .put("In", new JSONObject().put("regId", regId)).toString(), null);
        // An empty request serves as a query: its reply lists the origin's registered users, here
        // just alice.
        JSONObject users = send(ostp("", null), null);

        assertEquals(ResultType.SUCCESS.ordinal(), notify.getInt("code"));
        assertEquals("[\"alice\"]", users.getJSONObject("Out").getJSONArray("registeredUsers").toString());
    }

    @Test
    public void authenticationCarriesTheSignatureUserAndServerData() throws Exception {
        register("alice");

        JSONObject reply = send(ostp(auth("alice", FINGERPRINT_TAID, b64("<p>Pay 10 EUR</p>")), null), null);

        assertEquals(ResultType.SUCCESS.ordinal(), reply.getInt("code"));
        String response = reply.getJSONObject("Out").getString("response");
        assertTrue(response.contains("<UserID>alice</UserID>"));
        assertTrue(response.contains("<SignScheme>AUTH_JWS</SignScheme>"));
        // SignData must be three dot-separated parts containing neither dots nor '<', the compact
        // JWS form header.payload.signature.
        assertTrue(response.matches(".*<SignData>[^.<]+\\.[^.<]+\\.[^.<]+</SignData>.*"));
        assertTrue(response.contains("<ServerData>tx-42</ServerData>"));
    }

    @Test
    public void aTokenWithoutItsOwnViewHasTheTransactionConfirmed() throws Exception {
        // Listing the tokens once and idling the main looper runs what that listing posted to the
        // main thread, so the device-key module is known before the first registration.
        Host.installDeviceKeyModule();
        TokenManager.instance().tokens(null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        String deviceKey = com.example.devicekey.DeviceKeyToken.TAID;
        send(ostp(reg("alice", deviceKey), null), AGREE);
        final String[] shown = new String[1];
        final Activity[] confirmed = new Activity[1];

        JSONObject reply = send(ostp(auth("alice", deviceKey, b64("<p>Pay 10 EUR</p>")), null), new Host.User() {
            @Override
            public void on(Activity activity) {
                // The device-key token has no screen of its own, so TransactionActivity shows the
                // text in its WebView; the test reads the data last loaded there and confirms with
                // id_reg_btn.
                if (activity instanceof TransactionActivity) {
                    shown[0] = shadowOf((android.webkit.WebView) activity.findViewById(R.id.wv_transtext))
                            .getLastLoadDataWithBaseURL().data;
                    activity.findViewById(R.id.id_reg_btn).performClick();
                    confirmed[0] = activity;
                }
            }
        });

        assertEquals(ResultType.SUCCESS.ordinal(), reply.getInt("code"));
        assertTrue(shown[0].contains("Pay 10 EUR"));
        assertTrue(confirmed[0].isFinishing());
        // Script markup in the transaction text is refused with FAILURE rather than shown.
        JSONObject refused = send(ostp(auth("alice", deviceKey, b64("<script>x()</script>")), null), null);
        assertEquals(ResultType.FAILURE.ordinal(), refused.getInt("code"));
    }

    @Test
    public void switchingAuthenticatorShowsTheSelectionScreen() throws Exception {
        register("alice");
        // With the customized dialog off and the sensor at NO_TOUCH, SamsungHTMLActivity comes up
        // and its reading does not end on its own.
        com.samsung.android.fingerprint.FingerprintSensor.setCustomizedDialogSupported(false);
        com.samsung.android.fingerprint.FingerprintSensor.touchWith(com.samsung.android.fingerprint.FingerprintSensor.NO_TOUCH);
        final List<String> offered = new ArrayList<String>();

        JSONObject reply = send(ostp(auth("alice", FINGERPRINT_TAID, null), null), new Host.User() {
            private boolean switched;

            @Override
            public void on(Activity activity) {
                // The switched flag makes the switch happen once; the last child of the tap layout
                // is the control that leads to SelectAuthenticatorActivity.
                if (activity instanceof com.garletra.android.sample.tm.fpSamsung.SamsungHTMLActivity && !switched) {
                    switched = true;
                    android.view.ViewGroup tap = (android.view.ViewGroup) activity.findViewById(
                            com.garletra.android.sample.tm.fpSamsung.R.id.tapLayoutId);
                    tap.getChildAt(tap.getChildCount() - 1).performClick();
                } else if (activity instanceof SelectAuthenticatorActivity) {
                    android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.tokenChooseListView);
                    for (int i = 0; i < list.getAdapter().getCount(); i++) {
                        offered.add((String) list.getAdapter().getItem(i));
                    }
                    // The sensor leaves NO_TOUCH before entry 0 is picked, so the reading after
                    // the switch can end; the test expects exactly one offered token and SUCCESS.
                    com.samsung.android.fingerprint.FingerprintSensor.touchWith(0);
                    shadowOf(list).performItemClick(0);
                }
            }
        });

        assertEquals(1, offered.size());
        assertEquals(ResultType.SUCCESS.ordinal(), reply.getInt("code"));
    }

    @Test
    public void deregistrationRemovesTheListedTokensOrAllOfTheOrigin() throws Exception {
        String token = tokenId(register("alice"));
        register("bob");

        // Removing alice's token leaves only bob; a Dereg with neither UserID nor TokenID then
        // removes every registration of the origin, and that reply has no registeredUsers.
        JSONObject listed = send(ostp(dereg("alice", token), null), null);
        assertEquals(ResultType.SUCCESS.ordinal(), listed.getInt("code"));
        assertEquals("[\"bob\"]", listed.getJSONObject("Out").getJSONArray("registeredUsers").toString());

        JSONObject all = send(ostp(dereg(null, null), null), null);
        assertEquals(ResultType.SUCCESS.ordinal(), all.getInt("code"));
        assertFalse(all.getJSONObject("Out").has("registeredUsers"));
    }

    @Test
    public void aPolicyCheckRunsNoAuthenticatorAndAnEmptyRequestOnlyListsUsers() throws Exception {
        // No User is passed, since a policy check is expected to run no authenticator: the reply
        // has no response, and the TAID NONE#0, which matches no token, gives NO_MATCH.
        JSONObject check = send(ostp(reg("alice", FINGERPRINT_TAID), "{\"checkPolicyOnly\":true}"), null);
        assertEquals(ResultType.SUCCESS.ordinal(), check.getInt("code"));
        assertFalse(check.getJSONObject("Out").has("response"));
        JSONObject noMatch = send(ostp(reg("alice", "NONE#0"), "{\"checkPolicyOnly\":true}"), null);
        assertEquals(ResultType.NO_MATCH.ordinal(), noMatch.getInt("code"));

        register("alice");
        // An empty request returns FAILURE as its code yet still lists the registered users.
        JSONObject empty = send(ostp("", null), null);
        assertEquals(ResultType.FAILURE.ordinal(), empty.getInt("code"));
        assertEquals("[\"alice\"]", empty.getJSONObject("Out").getJSONArray("registeredUsers").toString());
    }

    @Test
    public void cancelEndsARunningRequest() throws Exception {
        com.samsung.android.fingerprint.FingerprintSensor.touchWith(com.samsung.android.fingerprint.FingerprintSensor.NO_TOUCH);
        // NO_TOUCH keeps the native fingerprint screen waiting, so a Cancel can arrive while the
        // registration is still running.
        JSONObject reply = send(ostp(reg("alice", FINGERPRINT_TAID), null), new Host.User() {
            @Override
            public void on(Activity activity) throws Exception {
                AGREE.on(activity);
                if (activity instanceof com.garletra.android.sample.tm.fpSamsung.SamsungCustomNativeUIActivity) {
                    final IFidoService service = FidoServiceTest.bind();
                    // The Cancel goes through another bound instance on its own thread, so the
                    // main thread keeps pumping activities and its looper while the service
                    // handles it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<String> cancel = new ArrayList<String>();
                            cancel.add("{\"V\":\"0.1\",\"Op\":\"Cancel\"}");
                            try {
                                service.processXmlCommand(cancel);
                            } catch (android.os.RemoteException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }).start();
                }
            }
        });

        assertEquals(ResultType.CANCELED.ordinal(), reply.getInt("code"));
    }

    @Test
    public void badInputIsAnsweredAsTheServiceSays() throws Exception {
        // One past the last ResultType ordinal: the code these checks expect for input refused
        // outright, such as bad JSON, the unknown version 9.9 or a 70000-character request.
        int badRequest = ResultType.values().length;
        assertEquals(badRequest, send("{not json", null).getInt("code"));
        assertEquals(badRequest, send("{\"V\":\"9.9\",\"Op\":\"MFAC\"}", null).getInt("code"));
        char[] huge = new char[70000];
        java.util.Arrays.fill(huge, 'x');
        assertEquals(badRequest, send(ostp(new String(huge), null), null).getInt("code"));
        // Well-formed JSON carrying truncated XML is expected to fail as FAILURE, not as a bad
        // request.
        assertEquals(ResultType.FAILURE.ordinal(), send(ostp("<OSTPReq V=\"0.11\"><Reg>", null), null).getInt("code"));
        // The regex cannot match the outer tag, which is followed by another '<', so it replaces
        // the inner challenge with two values joined, 44 + 44 = 88 characters.
        String longChallenge = reg("alice", FINGERPRINT_TAID).replaceFirst("<Challenge>[^<]*</Challenge>",
                "<Challenge>" + challenge() + challenge() + "</Challenge>");
        assertEquals(badRequest, send(ostp(longChallenge, null), null).getInt("code"));
        String declared = reg("alice", FINGERPRINT_TAID)
                .replace("<OSTPReq", "<!DOCTYPE OSTPReq [<!ENTITY user \"alice\">]><OSTPReq")
                .replace("<UserID>alice</UserID>", "<UserID>&user;</UserID>");
        // A request that declares an entity in a DOCTYPE and uses it for the UserID is answered
        // with FAILURE; AGREE is passed in case a EULA comes up.
        assertEquals(ResultType.FAILURE.ordinal(), send(ostp(declared, null), AGREE).getInt("code"));

        // Turning SWITCH_MAIN off in the "Preferences" file makes the next request fail;
        // errorDetails sits in the JSON string under responseParams and equals
        // fido_Disabled_Messige.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                .edit().putBoolean(Fido.SWITCH_MAIN, false).commit();
        JSONObject off = send(ostp(reg("alice", FINGERPRINT_TAID), null), null);
        assertEquals(ResultType.FAILURE.ordinal(), off.getInt("code"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fido_Disabled_Messige),
                new JSONObject(off.getJSONObject("Out").getString("responseParams")).getString("errorDetails"));
    }

    @Test
    public void throughTheFrontDoorTheTrustedServerIdentityCheckRefuses() throws Exception {
        // The local server's URL replaces SERVER in both ServerURL and Origin, and no manifest is
        // cached for it, so the check really runs and is expected to end in TSI_ERROR.
        com.example.rp.RelyingPartyServer server = new com.example.rp.RelyingPartyServer(FINGERPRINT_TAID);
        try {
            String request = reg("alice", FINGERPRINT_TAID).replace(SERVER, server.url());
            JSONObject reply = send(new JSONObject(ostp(request, null)).put("Origin", server.url()).toString(), AGREE);
            assertEquals(ResultType.TSI_ERROR.ordinal(), reply.getInt("code"));
        } finally {
            // Stopped in finally, so a failing assertion does not leave the server running for
            // later tests.
            server.stop();
        }
    }

    @Test
    public void aSelectionScreenThatNeverComesUpCancelsTheRequest() throws Exception {
        register("alice");
        com.samsung.android.fingerprint.FingerprintSensor.setCustomizedDialogSupported(false);
        com.samsung.android.fingerprint.FingerprintSensor.touchWith(com.samsung.android.fingerprint.FingerprintSensor.NO_TOUCH);
        // Host records the selection screen's intent in Host.skipped instead of launching it, so
        // the switch gets no answer and the request is expected to end as CANCELED.
        Host.notLaunched.add(SelectAuthenticatorActivity.class.getName());

        JSONObject reply = send(ostp(auth("alice", FINGERPRINT_TAID, null), null), new Host.User() {
            @Override
            public void on(Activity activity) {
                if (activity instanceof com.garletra.android.sample.tm.fpSamsung.SamsungHTMLActivity) {
                    android.view.ViewGroup tap = (android.view.ViewGroup) activity.findViewById(
                            com.garletra.android.sample.tm.fpSamsung.R.id.tapLayoutId);
                    tap.getChildAt(tap.getChildCount() - 1).performClick();
                }
            }
        });
        assertEquals(ResultType.CANCELED.ordinal(), reply.getInt("code"));

        // The screen comes up late, after its caller has gone; leaving it must not fail.
        org.robolectric.Robolectric.buildActivity(SelectAuthenticatorActivity.class, Host.skipped.get(0))
                .setup().get().onBackPressed();
    }

    @Test
    public void aServerWithANonAsciiUrlFindsItsCachedManifestAndTokenIds() throws Exception {
        // A URL with a non-ASCII character checks that the cache name and the global ID are built
        // from its UTF-8 bytes.
        String server = "https://bücher.example";
        passedTrustedServerIdentity(server, RP_APP);
        // Expected to find the cache entry seeded just above under the SHA-1 of this URL.
        AppListProcessor.ValidateOrigin(RP_UID, server, server, null);

        String tuid = TokenManager.instance().tokens(null).get(0).id();
        // The expected ID is the SHA-256 of "server/tuid" in UTF-8 as URL-safe Base64 without
        // padding or line breaks: 32 bytes give 43 characters.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((server + "/" + tuid).getBytes("UTF-8"));
        assertEquals(Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                TokenManager.globalId(server, tuid));
    }
}
