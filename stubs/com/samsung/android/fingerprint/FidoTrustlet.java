/*
 * Stand-in for the FIDO trustlet in the TEE of a Samsung device (device firmware, not available
 * here), reached through FingerprintManager.processFIDO. It keeps the device's keys: a wrapping
 * key for user keys, a MAC key for matcher results and an attestation key. Requests and replies
 * are frames of op (2 bytes, low first), length (2 bytes, low first) and payload; replies carry a
 * status instead of the op.
 *   1 SET_CHALLENGE       payload: challenge (at most 32 bytes)
 *   2 GET_WRAPPED_OBJECT  payload: the same challenge; reply: matcher result, the identified
 *                         finger's template and a MAC over challenge and template
 *   3 FIDO                payload: a JSON command, NUL-terminated; reply: JSON
 *   4 ISIDVALID           payload: 16-byte ids; reply: 1 if all are on the sensor, else 0
 * User keys are EC P-256 (ES256); they leave the trustlet only wrapped, bound to the finger,
 * user, origin and token they were made for.
 */
package com.samsung.android.fingerprint;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FidoTrustlet {
    static final int SUCCESS = 0;
    static final int UNKNOWN_FAILURE = 1;
    static final int INVALID_PARAM = 2;
    static final int NO_USER = 3;
    static final int CHALLENGE_NO_MATCH = 4;

    private static final String VERSION = "2";
    private static final SecureRandom random = new SecureRandom();
    private static final SecretKey wrapKey;
    private static final byte[] macKey = new byte[32];
    private static final KeyPair attestation;
    private static byte[] challenge;

    static {
        // Every key here is generated fresh when the class loads and lives only in process memory.
        // A new process therefore gets a new wrapping key, MAC key and attestation key, so key
        // handles, matcher results and attestations from an earlier run no longer unwrap or
        // verify. A device's trustlet instead keeps its keys inside the TEE, so they survive
        // restarts.
        try {
            KeyGenerator aes = KeyGenerator.getInstance("AES");
            aes.init(256);
            wrapKey = aes.generateKey();
            random.nextBytes(macKey);
            attestation = newKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private FidoTrustlet() {
    }

    static synchronized byte[] process(byte[] request) {
        if (request == null || request.length < 4) {
            return reply(INVALID_PARAM, new byte[0]);
        }
        int op = le16(request, 0);
        int length = le16(request, 2);
        if (length != request.length - 4) {
            return reply(INVALID_PARAM, new byte[0]);
        }
        byte[] payload = Arrays.copyOfRange(request, 4, request.length);
        switch (op) {
            case 1:
                if (payload.length > 32) {
                    return reply(INVALID_PARAM, new byte[0]);
                }
                challenge = payload;
                return reply(SUCCESS, new byte[0]);
            case 2: {
                if (challenge == null || !Arrays.equals(payload, challenge)) {
                    return reply(CHALLENGE_NO_MATCH, new byte[0]);
                }
                byte[] template = FingerprintSensor.identifiedTemplate();
                if (template == null) {
                    return reply(NO_USER, new byte[0]);
                }
                try {
                    return reply(SUCCESS, concat(template, mac(concat(payload, template))));
                } catch (GeneralSecurityException e) {
                    return reply(UNKNOWN_FAILURE, new byte[0]);
                }
            }
            case 3: {
                int end = payload.length > 0 && payload[payload.length - 1] == 0 ? payload.length - 1 : payload.length;
                String out;
                try {
                    out = command(new JSONObject(new String(payload, 0, end, StandardCharsets.UTF_8))).toString();
                } catch (JSONException e) {
                    return reply(INVALID_PARAM, new byte[0]);
                }
                return reply(SUCCESS, out.getBytes(StandardCharsets.UTF_8));
            }
            case 4: {
                if (payload.length == 0 || payload.length % 16 != 0) {
                    return reply(INVALID_PARAM, new byte[0]);
                }
                boolean valid = true;
                for (int i = 0; i < payload.length; i += 16) {
                    valid &= FingerprintSensor.isKnownId(Arrays.copyOfRange(payload, i, i + 16));
                }
                return reply(SUCCESS, new byte[] { (byte) (valid ? 1 : 0) });
            }
            default:
                return reply(INVALID_PARAM, new byte[0]);
        }
    }

    private static JSONObject command(JSONObject in) throws JSONException {
        String cmd = in.optString("Cmd");
        try {
            switch (cmd) {
                case "GetInfo":
                    return ok().put("Version", VERSION);
                case "GetAttestationPublicKey":
                    return ok().put("PublicKey", b64(attestation.getPublic().getEncoded()));
                case "GenerateAndAttestUauthKey":
                    return generateAndAttest(in);
                case "Sign":
                    return sign(in);
                case "GetEnrollID": {
                    JSONObject bound = unwrap(in.getString("KeyHandle"));
                    return ok().put("EnrollID", b64(concat(b64d(bound.getString("UID")), b64d(bound.getString("TID")))));
                }
                case "CryptoTest":
                    return cryptoTest(in.getJSONArray("Args"));
                default:
                    return error(INVALID_PARAM, cmd + " is not supported");
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return error(UNKNOWN_FAILURE, cmd + " failed: " + e.getMessage());
        }
    }

    private static JSONObject generateAndAttest(JSONObject in) throws JSONException, GeneralSecurityException {
        byte[] template = verifiedTemplate(in);
        if (template == null) {
            return error(NO_USER, "The finger was not verified for this challenge");
        }
        KeyPair user = newKeyPair();
        JSONObject bound = new JSONObject()
                .put("Alg", "ES256")
                .put("Key", b64(user.getPrivate().getEncoded()))
                .put("UID", b64(FingerprintSensor.userId()))
                .put("TID", b64(template))
                .put("AppID", in.optString("AppID"))
                .put("Origin", in.optString("Origin"))
                .put("UserID", in.optString("UserID"));
        JSONObject attested = new JSONObject()
                .put("TAID", in.optString("TAID"))
                .put("AppID", in.optString("AppID"))
                .put("Origin", in.optString("Origin"))
                .put("UserID", in.optString("UserID"))
                .put("Challenge", in.optString("Challenge"))
                .put("PublicKey", b64(user.getPublic().getEncoded()));
        return ok()
                .put("EnrollID", b64(concat(FingerprintSensor.userId(), template)))
                .put("Uauth", wrap(bound))
                .put("RegResponse", jws(attestation.getPrivate(), new JSONObject().put("alg", "ES256").put("typ", "REG_JWS"), attested));
    }

    private static JSONObject sign(JSONObject in) throws JSONException, GeneralSecurityException {
        JSONObject bound = unwrap(in.getString("KeyHandle"));
        for (String name : new String[] { "AppID", "Origin", "UserID" }) {
            if (!bound.getString(name).equals(in.optString(name))) {
                return error(INVALID_PARAM, "The key is not for this " + name);
            }
        }
        byte[] template = verifiedTemplate(in);
        if (template == null) {
            return error(NO_USER, "The finger was not verified for this challenge");
        }
        boolean exact = Arrays.equals(template, b64d(bound.getString("TID")));
        JSONObject assertion = new JSONObject()
                .put("Challenge", in.optString("Challenge"))
                .put("Origin", in.optString("Origin"))
                .put("UserID", in.optString("UserID"))
                .put("Counter", in.optInt("Counter"));
        if (in.has("Transaction")) {
            assertion.put("Transaction", b64(MessageDigest.getInstance("SHA-256")
                    .digest(in.getString("Transaction").getBytes(StandardCharsets.UTF_8))));
        }
        PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(b64d(bound.getString("Key"))));
        JSONObject header = new JSONObject().put("alg", "ES256").put("typ", "AUTH_JWS").put("match", exact ? "exact" : "any");
        return ok().put("Assertion", jws(key, header, assertion));
    }

    private static JSONObject cryptoTest(JSONArray args) throws JSONException, GeneralSecurityException {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < args.length(); i++) {
            data.append(args.getString(i)).append('\n');
        }
        byte[] message = data.toString().getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(attestation.getPrivate());
        signer.update(message);
        byte[] signature = signer.sign();
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(attestation.getPublic());
        verifier.update(message);
        return ok().put("Result", verifier.verify(signature) ? "PASS" : "FAIL");
    }

    /**
     * The template in the request's matcher result when its MAC matches the request's challenge.
     */
    private static byte[] verifiedTemplate(JSONObject in) throws GeneralSecurityException {
        byte[] matcher = b64d(in.optString("MatcherResult"));
        byte[] serverChallenge = b64d(in.optString("Challenge"));
        if (matcher.length != 48) {
            return null;
        }
        byte[] template = Arrays.copyOf(matcher, 16);
        byte[] expected = mac(concat(serverChallenge, template));
        return MessageDigest.isEqual(expected, Arrays.copyOfRange(matcher, 16, 48)) ? template : null;
    }

    private static String wrap(JSONObject bound) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, wrapKey, new GCMParameterSpec(128, iv));
        return b64(concat(iv, cipher.doFinal(bound.toString().getBytes(StandardCharsets.UTF_8))));
    }

    private static JSONObject unwrap(String handle) throws GeneralSecurityException, JSONException {
        byte[] blob = b64d(handle);
        if (blob.length <= 12) {
            throw new GeneralSecurityException("Bad key handle");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, wrapKey, new GCMParameterSpec(128, Arrays.copyOf(blob, 12)));
        return new JSONObject(new String(cipher.doFinal(Arrays.copyOfRange(blob, 12, blob.length)), StandardCharsets.UTF_8));
    }

    /** Compact JWS: base64url header, payload and raw (R||S) ECDSA signature. */
    private static String jws(PrivateKey key, JSONObject header, JSONObject payload) throws GeneralSecurityException {
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        String signed = url.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        Signature signer = Signature.getInstance("SHA256withECDSAinP1363Format");
        signer.initSign(key);
        signer.update(signed.getBytes(StandardCharsets.US_ASCII));
        return signed + "." + url.encodeToString(signer.sign());
    }

    private static KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"), random);
        return generator.generateKeyPair();
    }

    private static byte[] mac(byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(macKey, "HmacSHA256"));
        return mac.doFinal(data);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("Status", SUCCESS);
    }

    private static JSONObject error(int status, String message) throws JSONException {
        return new JSONObject().put("Status", status).put("Error", message);
    }

    private static byte[] reply(int status, byte[] payload) {
        byte[] out = new byte[4 + payload.length];
        out[0] = (byte) status;
        out[1] = (byte) (status >>> 8);
        out[2] = (byte) payload.length;
        out[3] = (byte) (payload.length >>> 8);
        System.arraycopy(payload, 0, out, 4, payload.length);
        return out;
    }

    private static int le16(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static byte[] b64d(String text) {
        return Base64.getMimeDecoder().decode(text == null ? "" : text);
    }
}
