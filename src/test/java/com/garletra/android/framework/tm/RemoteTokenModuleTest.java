/*
 * Tests a token module that is reached through a service binding. setUp installs the device-key
 * module; the token manager lists its tokens only after the main looper has run and the binding
 * has connected. The tests then call the module's token through TokenManager$Token and check that
 * results, and errors with their details, come back across the binding.
 */
package com.garletra.android.framework.tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.example.devicekey.DeviceKeyToken;
import com.garletra.android.Host;
import com.garletra.android.framework.api.AuthenticatorApi$AuthFactorEnum;
import com.garletra.android.framework.api.AuthenticatorApi$StateEnum;
import com.garletra.android.framework.api.DeregisterIn;
import com.garletra.android.framework.service.TokenManager;
import com.garletra.android.framework.service.TokenManager$Token;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.garletra.android.HostRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(HostRunner.class)
public class RemoteTokenModuleTest {

    private TokenManager$Token token;

    @Before
    public void setUp() throws Exception {
        Host.device();
        Host.installDeviceKeyModule();
        // The first listing binds the module; its tokens come once it has connected.
        assertTrue(TokenManager.instance().tokens(null).isEmpty());
        // Idling the main looper lets the pending bind complete; after that, two tokens are
        // listed.
        ShadowLooper.idleMainLooper();
        assertEquals(2, TokenManager.instance().tokens(null).size());
        // The module's own token is picked by DeviceKeyToken.TUID, not by its position in the
        // list.
        token = TokenManager.instance().token(DeviceKeyToken.TUID);
    }

    @Test
    public void aBoundModuleServesItsTokenCalls() throws Exception {
        assertEquals(AuthenticatorApi$AuthFactorEnum.Silent, token.info().AuthFactor);
        assertEquals("Device key module", token.getDsmOut().Description);

        // Reuses TokenManagerTest's helpers, so the request is built and run the same way as for
        // the fingerprint token.
        TokenManagerTest.register(token, TokenManagerTest.registerIn("alice", TokenManagerTest.challenge(32)));

        assertEquals("yes", TokenManagerTest.state(token, AuthenticatorApi$StateEnum.Setup, "alice"));
    }

    @Test
    public void remoteErrorsComeBackAsTheirErrorsWithDetails() throws Exception {
        DeregisterIn in = new DeregisterIn();
        in.Origin = TokenManagerTest.ORIGIN;
        in.UserID = "nobody";
        try {
            token.deregister(in);
            fail();
        } catch (TmException e) {
            // The remote error keeps its NOT_REGISTERED code, and its details arrive as JSON with
            // an errorDetails field.
            assertEquals(TmError$Error.NOT_REGISTERED, e.error());
            assertEquals("unknown user", new JSONObject(e.getDetails()).getString("errorDetails"));
        }
    }
}
