/*
 * Tests the fingerprint token as listed by TokenManager: discovery and IDs, info and UI, states,
 * registration and authentication, account choice, strict mode, cancel and timeout,
 * deregistration, and stored-data handling. The static helpers build RegisterIn and AuthenticateIn
 * objects and run token calls through Host.call the way a service request does, with a Host.User
 * answering each screen that opens; RemoteTokenModuleTest reuses them. FingerprintSensor controls
 * which finger touches and whether the dialog can be customised. A call that fails inside
 * Host.call reaches the test as an ExecutionException whose cause is the TmException.
 */
package com.garletra.android.framework.tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.widget.ListView;

import com.garletra.android.Host;
import com.garletra.android.framework.api.AuthenticateIn;
import com.garletra.android.framework.api.AuthenticateOut;
import com.garletra.android.framework.api.AuthenticatorApi$AuthFactorEnum;
import com.garletra.android.framework.api.AuthenticatorApi$AuthSuiteEnum;
import com.garletra.android.framework.api.AuthenticatorApi$RegModeEnum;
import com.garletra.android.framework.api.AuthenticatorApi$StateEnum;
import com.garletra.android.framework.api.DeregisterIn;
import com.garletra.android.framework.api.DsmApi$TMCapabilityEnum;
import com.garletra.android.framework.api.GetInfoOut;
import com.garletra.android.framework.api.GetRegistrationsIn;
import com.garletra.android.framework.api.GetStateIn;
import com.garletra.android.framework.api.GetUIOut;
import com.garletra.android.framework.api.ParamsAsym1pass;
import com.garletra.android.framework.api.RegisterIn;
import com.garletra.android.framework.api.RegisterIn$PrefSuiteType;
import com.garletra.android.framework.api.RegisterOut;
import com.garletra.android.framework.api.SetStateIn;
import com.garletra.android.framework.service.FidoCancelProcessor;
import com.garletra.android.framework.service.TokenManager;
import com.garletra.android.framework.service.TokenManager$Token;
import com.garletra.android.framework.tm.core.ASMErrorDisplay;
import com.garletra.android.framework.tm.core.SelectFromDialogActivity;
import com.garletra.android.framework.tm.core.TimeOutActivity;
import com.garletra.android.framework.types.JsonObjectAdapter;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.sample.tm.fpSamsung.FpSamsungLocalTmAgent;
import com.garletra.android.sample.tm.fpSamsung.SamsungHTMLActivity;
import com.garletra.android.utils.CancelProcessor;
import com.garletra.android.utils.SharedObject;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.android.fingerprint.FingerprintSensor;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.garletra.android.HostRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(HostRunner.class)
public class TokenManagerTest {

    /**
     * Every request built here uses this origin, so registrations, states and deregistrations all
     * meet under it.
     */
    static final String ORIGIN = "https://rp.example";

    /**
     * The first token listed without an app origin; infoAndUi asserts that its factor is
     * Fingerprint.
     */
    private TokenManager$Token token;

    @Before
    public void setUp() throws Exception {
        Host.device();
        // tokens(null) lists without an app origin; discovery compares the resulting ID with the
        // globalId given for a listing with an origin.
        token = TokenManager.instance().tokens(null).get(0);
    }

    /**
     * size counts raw bytes before encoding: 32 bytes become a 44-character string (11 base64
     * groups, the last padded). The limit tested at the end applies to the byte count.
     */
    public static String challenge(int size) {
        byte[] bytes = new byte[size];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Builds one preferred suite: Asym1pass with ES256 and the challenge. The params go through
     * the project's Gson builder to a JsonObject because Params is held as JSON.
     */
    public static RegisterIn registerIn(String user, String challenge) {
        RegisterIn in = new RegisterIn();
        in.Origin = ORIGIN;
        in.UserID = user;
        RegisterIn$PrefSuiteType suite = new RegisterIn$PrefSuiteType();
        suite.Mode = AuthenticatorApi$RegModeEnum.Asym1pass;
        ParamsAsym1pass params = new ParamsAsym1pass();
        params.Challenge.Challenge = challenge;
        params.AuthSuites.add(AuthenticatorApi$AuthSuiteEnum.ES256);
        suite.Params = (JsonObject) JsonObjectAdapter.GsonBuilder().create().toJsonTree(params);
        in.PreferedSuites.add(suite);
        return in;
    }

    static AuthenticateIn authenticateIn(String user, String challenge, boolean strict) {
        AuthenticateIn in = new AuthenticateIn();
        in.Origin = ORIGIN;
        in.UserID = user;
        in.AuthInfo.Challenge.Challenge = challenge;
        in.strictMode = strict;
        return in;
    }

    /** Runs a token call as a request of the service does, the host launching its screens. */
    static <T> T request(final Callable<T> call, Host.User user) throws Exception {
        return Host.call(new Callable<T>() {
            @Override
            public T call() throws Exception {
                CancelProcessor.initializeRecord();
                return call.call();
            }
        }, user);
    }

    /**
     * A null user leaves every screen unanswered, which suits registrations that need no input.
     */
    public static RegisterOut register(final TokenManager$Token token, final RegisterIn in) throws Exception {
        return request(new Callable<RegisterOut>() {
            @Override
            public RegisterOut call() throws Exception {
                return token.register(in);
            }
        }, null);
    }

    static AuthenticateOut authenticate(final TokenManager$Token token, final AuthenticateIn in, Host.User user)
            throws Exception {
        return request(new Callable<AuthenticateOut>() {
            @Override
            public AuthenticateOut call() throws Exception {
                return token.authenticate(in);
            }
        }, user);
    }

    /**
     * Splits a compact JWS on dots and decodes one part from base64url as UTF-8 JSON. Part 0 is
     * the header, part 1 the payload; the signature part is not JSON.
     */
    static JSONObject jwsPart(String jws, int part) throws Exception {
        return new JSONObject(new String(java.util.Base64.getUrlDecoder().decode(jws.split("\\.")[part]),
                StandardCharsets.UTF_8));
    }

    /**
     * Builds GetStateIn with the key, ORIGIN and user; the tests compare the returned Value with
     * "yes" or "no".
     */
    public static String state(TokenManager$Token token, AuthenticatorApi$StateEnum key, String user) throws TmException {
        GetStateIn in = new GetStateIn();
        in.Key = key;
        in.Origin = ORIGIN;
        in.UserID = user;
        return token.GetState(in).Value;
    }

    /** A fresh listing, so no cached state of an earlier Token object is read. */
    static TokenManager$Token listed() {
        return TokenManager.instance().tokens(null).get(0);
    }

    @Test
    public void discoveryListsTheFingerprintTokenUnderItsGlobalId() throws Exception {
        // Listed without an origin, the ID is the module's own; with an app origin it becomes
        // globalId(origin, tuid), 43 characters long, and token() finds the token again by that
        // ID.
        String tuid = token.id();
        TokenManager$Token forApp = TokenManager.instance().tokens("https://app.example").get(0);

        assertEquals(TokenManager.globalId("https://app.example", tuid), forApp.id());
        assertEquals(43, forApp.id().length());
        assertEquals(forApp, TokenManager.instance().token(forApp.id()));
        try {
            // An ID that matches no listed token throws BAD_TOKEN.
            TokenManager.instance().token("unknown");
            fail();
        } catch (TmException e) {
            assertEquals(TmError$Error.BAD_TOKEN, e.error());
        }
    }

    @Test
    public void infoAndUiDescribeTheFingerprintAuthenticator() throws Exception {
        GetInfoOut info = token.info();
        assertEquals(AuthenticatorApi$AuthFactorEnum.Fingerprint, info.AuthFactor);
        assertEquals("NOK#TEEFPSSAMAND1", info.Attestation.TAID);

        GetUIOut ui = token.getUI();
        assertEquals("Fingerprint", ui.AuthFactor.getTitle());
        // The icon is base64 data that must decode to a bitmap.
        byte[] icon = Base64.decode(ui.Icon, Base64.DEFAULT);
        assertNotNull(android.graphics.BitmapFactory.decodeByteArray(icon, 0, icon.length));
        assertNotNull(ui.HelpURL);
        // The first button is "Clear data"; it stays disabled until a registration exists and is
        // enabled after one.
        assertEquals("Clear data", ui.Button.get(0).Name);
        assertNotNull(ui.Button.get(0).ConfirmText);
        assertFalse(ui.Button.get(0).Enabled);

        register(token, registerIn("alice", challenge(32)));
        assertTrue(token.getUI().Button.get(0).Enabled);
    }

    @Test
    public void statesFollowRegistrationAndTheEnabledSwitch() throws Exception {
        // Activated is asked without a user; Setup is answered per user.
        assertEquals("yes", state(token, AuthenticatorApi$StateEnum.Activated, null));
        assertEquals("no", state(token, AuthenticatorApi$StateEnum.Setup, "alice"));
        register(token, registerIn("alice", challenge(32)));
        assertEquals("yes", state(listed(), AuthenticatorApi$StateEnum.Setup, "alice"));

        // The same SetStateIn is reused to switch Enabled off and back on, and each change is read
        // from a new listing.
        SetStateIn disable = new SetStateIn();
        disable.State.Key = AuthenticatorApi$StateEnum.Enabled;
        disable.State.Value = "no";
        token.SetState(disable);
        assertFalse(listed().isEnabled());
        disable.State.Value = "yes";
        token.SetState(disable);
        assertTrue(listed().isEnabled());

        // Filtered by origin, the registrations list their users; filtered by user, they name the
        // origin.
        GetRegistrationsIn byOrigin = new GetRegistrationsIn();
        byOrigin.Origin = ORIGIN;
        assertEquals("[alice]", token.GetRegistrations(byOrigin).Registrations.get(0).Users.toString());
        GetRegistrationsIn byUser = new GetRegistrationsIn();
        byUser.UserID = "alice";
        assertEquals(ORIGIN, token.GetRegistrations(byUser).Registrations.get(0).Origin);
    }

    @Test
    public void registrationIsAttestedAndStored() throws Exception {
        RegisterOut out = register(token, registerIn("alice", challenge(32)));

        assertEquals(AuthenticatorApi$RegModeEnum.Asym1pass, out.Mode);
        // The payload part of the attested JWS names the user and the origin.
        JSONObject attested = jwsPart(out.Data, 1);
        assertEquals("alice", attested.getString("UserID"));
        assertEquals(ORIGIN, attested.getString("Origin"));
        // The stored enrollment is found in the database text under ID="alice".
        assertTrue(Host.database().contains("ID=\"alice\""));
    }

    @Test
    public void registrationTakesTheCustomUiScreenWhereTheDialogCannotBeCustomised() throws Exception {
        // With the customised dialog unsupported, the registration uses the HTML screen; its
        // background must take Backcolor from CustomUI.
        FingerprintSensor.setCustomizedDialogSupported(false);
        RegisterIn in = registerIn("alice", challenge(32));
        in.CustomUI = (JsonObject) JsonParser.parseString(
                "{\"Backcolor\":\"#FF00FF00\",\"Message\":{\"descriptionMessage\":\"Touch the sensor\"}}");
        // Written from the screen callback; the assertion expects the ARGB int 0xFF00FF00 given as
        // "#FF00FF00".
        final int[] background = new int[1];

        RegisterOut out = request(new Callable<RegisterOut>() {
            @Override
            public RegisterOut call() throws Exception {
                return token.register(in);
            }
        }, new Host.User() {
            @Override
            public void on(Activity activity) {
                if (activity instanceof SamsungHTMLActivity) {
                    background[0] = ((android.graphics.drawable.ColorDrawable) activity
                            .findViewById(com.garletra.android.sample.tm.fpSamsung.R.id.bgLayoutId).getBackground()).getColor();
                }
            }
        });

        assertNotNull(out.Data);
        assertEquals(0xFF00FF00, background[0]);
    }

    @Test
    public void authenticationSignsWithTheRegisteredKey() throws Exception {
        RegisterOut reg = register(token, registerIn("alice", challenge(32)));
        String challenge = challenge(32);

        // In strict mode, the header's "match" field must read "exact".
        AuthenticateOut out = authenticate(token, authenticateIn("alice", challenge, true), null);

        String jws = out.Users.get(0).Data;
        assertEquals("alice", out.Users.get(0).UserID);
        assertEquals("exact", jwsPart(jws, 0).getString("match"));
        assertEquals(challenge, jwsPart(jws, 1).getString("Challenge"));
        // The key is the standard base64 X.509 PublicKey from the registration payload. The
        // signature covers "header.payload" as ASCII, and the P1363 format takes the raw r||s pair
        // that an ES256 JWS carries.
        PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(
                java.util.Base64.getDecoder().decode(jwsPart(reg.Data, 1).getString("PublicKey"))));
        Signature verifier = Signature.getInstance("SHA256withECDSAinP1363Format");
        verifier.initVerify(key);
        verifier.update(jws.substring(0, jws.lastIndexOf('.')).getBytes(StandardCharsets.US_ASCII));
        assertTrue(verifier.verify(java.util.Base64.getUrlDecoder().decode(jws.substring(jws.lastIndexOf('.') + 1))));
    }

    @Test
    public void severalAccountsAreChosenFromTheList() throws Exception {
        register(token, registerIn("alice", challenge(32)));
        register(token, registerIn("bob", challenge(32)));

        // Without a user and without strict mode, the token offers a choice; the callback clicks
        // position 1, and the assertion expects bob there.
        AuthenticateOut out = authenticate(token, authenticateIn(null, challenge(32), false), new Host.User() {
            @Override
            public void on(Activity activity) {
                if (activity instanceof SelectFromDialogActivity) {
                    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                    ListView list = dialog.getListView();
                    shadowOf(list).performItemClick(1);
                }
            }
        });

        assertEquals("bob", out.Users.get(0).UserID);
    }

    @Test
    public void strictModeAsksForTheRegisteredFinger() throws Exception {
        register(token, registerIn("alice", challenge(32)));
        // The sensor first touches with the finger enrollFinger returns. The callback then
        // switches to finger 0 and confirms the error, and the assertions expect exactly one error
        // screen and an exact match.
        FingerprintSensor.touchWith(FingerprintSensor.enrollFinger());
        final int[] errors = new int[1];

        AuthenticateOut out = authenticate(token, authenticateIn("alice", challenge(32), true), new Host.User() {
            @Override
            public void on(Activity activity) {
                if (activity instanceof ASMErrorDisplay) {
                    errors[0]++;
                    FingerprintSensor.touchWith(0);
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
            }
        });

        assertEquals(1, errors[0]);
        assertEquals("exact", jwsPart(out.Users.get(0).Data, 0).getString("match"));
    }

    @Test
    public void changingTheAmountOnTheFingerprintScreenCancelsWithTheClickedId() throws Exception {
        register(token, registerIn("alice", challenge(32)));
        FingerprintSensor.setCustomizedDialogSupported(false);
        // NO_TOUCH keeps the fingerprint screen waiting, so the callback can click the
        // change-amount control; the transaction text is sent as base64.
        FingerprintSensor.touchWith(FingerprintSensor.NO_TOUCH);
        AuthenticateIn in = authenticateIn("alice", challenge(32), false);
        in.Transaction = new AuthenticateIn.TransactionType();
        in.Transaction.Text = Base64.encodeToString("Pay 10 EUR".getBytes(), Base64.NO_WRAP);
        try {
            authenticate(token, in, new Host.User() {
                @Override
                public void on(Activity activity) {
                    if (activity instanceof SamsungHTMLActivity) {
                        activity.findViewById(com.garletra.android.sample.tm.fpSamsung.R.id.txt_changeamount).performClick();
                    }
                }
            });
            fail();
        } catch (java.util.concurrent.ExecutionException e) {
            // The TmException cause is CANCELED, and its JSON details name the control that was
            // clicked.
            TmException cause = (TmException) e.getCause();
            assertEquals(TmError$Error.CANCELED, cause.error());
            assertEquals("clickable_change", new JSONObject(cause.getDetails()).getString("clickedID"));
        }
    }

    @Test
    public void registrationsOfAGoneFingerprintProfileArePurged() throws Exception {
        register(token, registerIn("alice", challenge(32)));
        // Removing finger 0 after registering: a new listing shows Setup as "no", and the database
        // keeps no UID= entry.
        FingerprintSensor.removeFinger(0);

        assertEquals("no", state(listed(), AuthenticatorApi$StateEnum.Setup, "alice"));
        assertFalse(Host.database().contains("UID="));
    }

    @Test
    public void deregistrationRemovesOneUserOrAllUsersOfTheOrigin() throws Exception {
        register(token, registerIn("alice", challenge(32)));
        register(token, registerIn("bob", challenge(32)));
        DeregisterIn one = new DeregisterIn();
        one.Origin = ORIGIN;
        one.UserID = "alice";
        // With a user, only that user's registration goes; with only the origin, every user of the
        // origin goes.
        token.deregister(one);
        assertEquals("no", state(listed(), AuthenticatorApi$StateEnum.Setup, "alice"));
        assertEquals("yes", state(listed(), AuthenticatorApi$StateEnum.Setup, "bob"));

        DeregisterIn all = new DeregisterIn();
        all.Origin = ORIGIN;
        token.deregister(all);
        assertEquals("no", state(listed(), AuthenticatorApi$StateEnum.Setup, "bob"));
        assertFalse(Host.database().contains("<Enrollment "));
        // Deregistering all again on an empty origin does not throw, but deregistering one user
        // now gives NOT_REGISTERED.
        token.deregister(all);
        try {
            token.deregister(one);
            fail();
        } catch (TmException e) {
            assertEquals(TmError$Error.NOT_REGISTERED, e.error());
        }
    }

    @Test
    public void theClearDataButtonDeregistersEverything() throws Exception {
        register(token, registerIn("alice", challenge(32)));

        // Running the button's own action clears the data, after which the button is disabled
        // again.
        token.Execute(token.getUI().Button.get(0).Action);

        assertFalse(token.getUI().Button.get(0).Enabled);
        assertFalse(Host.database().contains("ID=\"alice\""));
    }

    @Test
    public void moduleReportsItsCapabilitiesAndLogs() throws Exception {
        assertEquals(DsmApi$TMCapabilityEnum.SecTransView, token.getDsmOut().Capabilities.get(0));
        // The logs are base64 UTF-8 text that must include the initialise step.
        String logs = new String(Base64.decode(token.getDsmLogs().Logs, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(logs.contains("TmCore.initialize"));
        try {
            // A process call made directly on the module with a "GetVersion" op fails with
            // NOT_SUPPORTED.
            FpSamsungLocalTmAgent.instance(RuntimeEnvironment.getApplication()).tm().process("{\"Op\":\"GetVersion\"}");
            fail();
        } catch (TmException e) {
            assertEquals(TmError$Error.NOT_SUPPORTED, e.error());
        }
    }

    @Test
    public void aStoreThatCannotBeWrittenFailsTheRegistrationAndTheModuleStartsOnceItCanBe() throws Exception {
        // The store file must exist for delete() to succeed; a directory is put in its place, so
        // writing the store fails and registration ends in FAILURE.
        java.io.File store = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "FpSamsungLocalTmAgent_buildin");
        assertTrue(store.delete() && store.mkdir());
        try {
            register(token, registerIn("alice", challenge(32)));
            fail();
        } catch (java.util.concurrent.ExecutionException e) {
            assertEquals(TmError$Error.FAILURE, ((TmException) e.getCause()).error());
        }

        // After Host.device() runs again, bindTm fails while the directory is there and succeeds
        // once it is deleted.
        Host.device();
        assertFalse(FpSamsungLocalTmAgent.instance(RuntimeEnvironment.getApplication()).bindTm());
        assertTrue(store.delete());
        assertTrue(FpSamsungLocalTmAgent.instance(RuntimeEnvironment.getApplication()).bindTm());
    }

    /** The wrong-finger screen keeps a timeout's result, and closes quietly when its lock is gone. */
    @Test
    public void theWrongFingerScreenLeavesATimeoutAndAMissingLockAlone() throws Exception {
        // The lock holds an empty string; its ID reaches the screen through the "LOCK" extra.
        SharedObject lock = new SharedObject("");
        int lockId = SharedObject.acquireLockId(lock);
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), ASMErrorDisplay.class)
                .putExtra("ERROR_MESSAGE", "Wrong finger").putExtra("LOCK", lockId);
        org.robolectric.android.controller.ActivityController<ASMErrorDisplay> screen =
                Robolectric.buildActivity(ASMErrorDisplay.class, intent).setup();

        // The timeout writes "TIMEOUT" to the lock, and closing the error screen afterwards leaves
        // it unchanged.
        new TimeOutActivity(lock).timeoutOccured();
        screen.pause().stop().destroy();
        assertEquals("TIMEOUT", lock.object());

        // After the lock ID is released, a screen opened with the same intent still sets up and
        // ends up finishing.
        SharedObject.releaseLockId(lockId);
        assertTrue(Robolectric.buildActivity(ASMErrorDisplay.class, intent).setup().pause().stop().destroy().get().isFinishing());
    }

    /** A registration nobody touches the sensor for, which the user's action must end as CANCELED. */
    private void assertWaitingRegistrationCanceledBy(Host.User user) throws Exception {
        // NO_TOUCH keeps the registration waiting until the user's action ends it.
        FingerprintSensor.touchWith(FingerprintSensor.NO_TOUCH);
        try {
            request(new Callable<RegisterOut>() {
                @Override
                public RegisterOut call() throws Exception {
                    return token.register(registerIn("alice", challenge(32)));
                }
            }, user);
            fail();
        } catch (java.util.concurrent.ExecutionException e) {
            assertEquals(TmError$Error.CANCELED, ((TmException) e.getCause()).error());
        }
    }

    @Test
    public void cancelEndsAWaitingFingerprintScreen() throws Exception {
        assertWaitingRegistrationCanceledBy(new Host.User() {
            @Override
            public void on(Activity activity) {
                // The callback starts a separate thread that cancels the process while the screen
                // waits.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FidoCancelProcessor.cancelProcess();
                    }
                }).start();
            }
        });
    }

    @Test
    public void aFingerprintScreenTimesOut() throws Exception {
        assertWaitingRegistrationCanceledBy(new Host.User() {
            @Override
            public void on(Activity activity) {
                // Sixty-one seconds of main-looper time pass; the test expects the fingerprint
                // screen to time out and the registration to end as CANCELED.
                ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            }
        });
    }

    @Test
    public void challengesOverThirtyTwoBytesAreRefused() throws Exception {
        try {
            // 33 bytes is one byte past the 32 that the other tests use successfully, and
            // registration fails with FAILURE.
            register(token, registerIn("alice", challenge(33)));
            fail();
        } catch (java.util.concurrent.ExecutionException e) {
            assertEquals(TmError$Error.FAILURE, ((TmException) e.getCause()).error());
        }
    }
}
