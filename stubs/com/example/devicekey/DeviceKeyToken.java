/*
 * The silent token of the DeviceKeyService stand-in ("device key"): it keeps an EC P-256 key per
 * registered user and origin in memory and signs challenges with it.
 */
package com.example.devicekey;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.garletra.android.framework.api.AuthUser;
import com.garletra.android.framework.api.AuthenticateIn;
import com.garletra.android.framework.api.AuthenticateOut;
import com.garletra.android.framework.api.AuthenticatorApi$AuthFactorEnum;
import com.garletra.android.framework.api.AuthenticatorApi$AuthSchemeEnum;
import com.garletra.android.framework.api.AuthenticatorApi$AuthSuiteEnum;
import com.garletra.android.framework.api.AuthenticatorApi$InstallEnum;
import com.garletra.android.framework.api.AuthenticatorApi$RegModeEnum;
import com.garletra.android.framework.api.AuthenticatorApi$RegSchemeEnum;
import com.garletra.android.framework.api.AuthenticatorApi$SecTypeEnum;
import com.garletra.android.framework.api.DeregisterIn;
import com.garletra.android.framework.api.GetInfoOut;
import com.garletra.android.framework.api.GetRegistrationsIn;
import com.garletra.android.framework.api.GetRegistrationsOut;
import com.garletra.android.framework.api.GetRegistrationsOut$RegistrationType;
import com.garletra.android.framework.api.GetStateIn;
import com.garletra.android.framework.api.GetStateOut;
import com.garletra.android.framework.api.GetUIOut;
import com.garletra.android.framework.api.GetUIOut$AuthFactor;
import com.garletra.android.framework.api.ParamsAsym1pass;
import com.garletra.android.framework.api.RegisterIn;
import com.garletra.android.framework.api.RegisterIn$PrefSuiteType;
import com.garletra.android.framework.api.RegisterOut;
import com.garletra.android.framework.api.SetStateIn;
import com.garletra.android.framework.tm.IToken;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceKeyToken implements IToken {
    public static final String TUID = "device-key-1";
    public static final String TAID = "EXAMPLE#DEVICEKEY1";

    /** Keys by origin, then by user. */
    private final Map<String, Map<String, KeyPair>> keys = new LinkedHashMap<String, Map<String, KeyPair>>();
    private boolean enabled = true;

    @Override
    public String tuid() {
        return TUID;
    }

    @Override
    public GetInfoOut getInfo() {
        GetInfoOut info = new GetInfoOut();
        info.Description = "Device key";
        info.AuthFactor = AuthenticatorApi$AuthFactorEnum.Silent;
        info.Install = AuthenticatorApi$InstallEnum.Embedded;
        info.SecType = AuthenticatorApi$SecTypeEnum.Software;
        info.Attestation.TAID = TAID;
        info.Attestation.Vendor.Name = "Example";
        info.Attestation.Vendor.Website = "example.com";
        info.AuthSuites.add(AuthenticatorApi$AuthSuiteEnum.ES256);
        info.RegModes.add(AuthenticatorApi$RegModeEnum.Asym1pass);
        info.AuthSchemes.add(AuthenticatorApi$AuthSchemeEnum.AUTH_JWS);
        info.RegSchemes.add(AuthenticatorApi$RegSchemeEnum.REG_JWS);
        return info;
    }

    @Override
    public synchronized GetStateOut getState(GetStateIn request) throws TmException {
        GetStateOut out = new GetStateOut();
        switch (request.Key) {
            case Activated:
                out.Value = "yes";
                break;
            case Enabled:
                out.Value = enabled ? "yes" : "no";
                break;
            case Setup:
                out.Value = users(request.Origin).containsKey(request.UserID)
                        || (request.UserID == null && !users(request.Origin).isEmpty()) ? "yes" : "no";
                break;
            default:
                throw new TmException(TmError$Error.NOT_SUPPORTED, "State " + request.Key);
        }
        return out;
    }

    @Override
    public synchronized void setState(SetStateIn request) throws TmException {
        switch (request.State.Key) {
            case Enabled:
                enabled = "yes".equalsIgnoreCase(request.State.Value);
                break;
            default:
                throw new TmException(TmError$Error.NOT_SUPPORTED, "State " + request.State.Key);
        }
    }

    @Override
    public synchronized GetRegistrationsOut getRegistrations(GetRegistrationsIn request) {
        GetRegistrationsOut out = new GetRegistrationsOut();
        for (Map.Entry<String, Map<String, KeyPair>> origin : keys.entrySet()) {
            if (request.Origin != null && !request.Origin.equals(origin.getKey())) {
                continue;
            }
            GetRegistrationsOut$RegistrationType registration = new GetRegistrationsOut$RegistrationType();
            registration.Origin = origin.getKey();
            for (String user : origin.getValue().keySet()) {
                if (request.UserID == null || request.UserID.equals(user)) {
                    registration.Users.add(user);
                }
            }
            out.Registrations.add(registration);
        }
        return out;
    }

    @Override
    public synchronized RegisterOut register(RegisterIn request) throws TmException {
        for (RegisterIn$PrefSuiteType suite : request.PreferedSuites) {
            if (suite.Mode != AuthenticatorApi$RegModeEnum.Asym1pass) {
                continue;
            }
            ParamsAsym1pass params = new Gson().fromJson(suite.Params, ParamsAsym1pass.class);
            if (!params.AuthSuites.contains(AuthenticatorApi$AuthSuiteEnum.ES256)) {
                continue;
            }
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                KeyPair key = generator.generateKeyPair();
                RegisterOut out = new RegisterOut();
                out.Mode = AuthenticatorApi$RegModeEnum.Asym1pass;
                out.Scheme = AuthenticatorApi$RegSchemeEnum.REG_JWS;
                out.Data = jws(key, new JSONObject()
                        .put("TAID", TAID)
                        .put("Origin", request.Origin)
                        .put("UserID", request.UserID)
                        .put("Challenge", params.Challenge.Challenge)
                        .put("PublicKey", Base64.getEncoder().encodeToString(key.getPublic().getEncoded())));
                Map<String, KeyPair> users = keys.get(request.Origin);
                if (users == null) {
                    users = new LinkedHashMap<String, KeyPair>();
                    keys.put(request.Origin, users);
                }
                users.put(request.UserID, key);
                return out;
            } catch (GeneralSecurityException | JSONException e) {
                throw new TmException(TmError$Error.FAILURE, e.getMessage());
            }
        }
        throw new TmException(TmError$Error.NOT_SUPPORTED, "No supported suite");
    }

    @Override
    public synchronized AuthenticateOut authenticate(AuthenticateIn request) throws TmException {
        Map<String, KeyPair> users = users(request.Origin);
        String user = request.UserID;
        if (user == null && users.size() == 1) {
            user = users.keySet().iterator().next();
        }
        KeyPair key = users.get(user);
        if (key == null) {
            throw new TmException(TmError$Error.NOT_REGISTERED, user);
        }
        AuthUser signed = new AuthUser();
        signed.UserID = user;
        signed.AccountName = user;
        signed.Suite = AuthenticatorApi$AuthSuiteEnum.ES256;
        signed.Scheme = AuthenticatorApi$AuthSchemeEnum.AUTH_JWS;
        try {
            signed.Data = jws(key, new JSONObject()
                    .put("Origin", request.Origin)
                    .put("UserID", user)
                    .put("Challenge", request.AuthInfo.Challenge.Challenge));
        } catch (GeneralSecurityException | JSONException e) {
            throw new TmException(TmError$Error.FAILURE, e.getMessage());
        }
        AuthenticateOut out = new AuthenticateOut();
        out.Users.add(signed);
        return out;
    }

    @Override
    public synchronized void deregister(DeregisterIn request) throws TmException {
        Map<String, KeyPair> users = users(request.Origin);
        if (request.UserID == null || request.UserID.isEmpty()) {
            keys.remove(request.Origin);
        } else if (users.remove(request.UserID) == null) {
            throw new TmException(TmError$Error.NOT_REGISTERED).setDetails("{\"errorDetails\" : \"unknown user\"}");
        }
    }

    @Override
    public GetUIOut getUI() {
        GetUIOut ui = new GetUIOut();
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.rgb(0xEF, 0x6C, 0x00));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        ui.Icon = Base64.getEncoder().encodeToString(png.toByteArray());
        ui.Title = "Device key";
        ui.Text = "A key kept on this device.";
        ui.AuthFactor = new GetUIOut$AuthFactor();
        ui.AuthFactor.Id = AuthenticatorApi$AuthFactorEnum.Silent;
        return ui;
    }

    @Override
    public void cancel() {
    }

    private Map<String, KeyPair> users(String origin) {
        Map<String, KeyPair> users = keys.get(origin);
        return users != null ? users : new LinkedHashMap<String, KeyPair>();
    }

    private static String jws(KeyPair key, JSONObject payload) throws GeneralSecurityException {
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        String signed = url.encodeToString("{\"alg\":\"ES256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        Signature signer = Signature.getInstance("SHA256withECDSAinP1363Format");
        signer.initSign(key.getPrivate());
        signer.update(signed.getBytes(StandardCharsets.US_ASCII));
        return signed + "." + url.encodeToString(signer.sign());
    }
}
