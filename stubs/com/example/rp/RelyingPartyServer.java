/*
 * Stand-in for a relying party's FIDO server (outside code, a sign-in service): a small HTTPS
 * server on loopback that builds OSTP requests itself (a fresh challenge each time), keeps the
 * responses posted back and answers from what it holds (over LoopbackHttps).
 *   GET    /ostp/info/92x24.png           its logo
 *   GET    /ostp/manifest                 manifest with a Trusted Server Identity block that it
 *                                         signs with its own key (no embedded root vouches for it)
 *   GET    /ostp/qr?op=Reg|Auth|Dereg&user=..     a QR session: {status, ostpMsg, responseURL,
 *                                         pnAndSenderID}
 *   POST   /ostp/response?session=N       the client's answer {pnMfacRegID, ostpMsg}
 *   GET    /ostp/registration, /ostp/authentication   a Reg or Auth request
 *   POST   /ostp/authenticator, /ostp/authentication  a Reg or Auth response
 *   GET    /ostp/authenticator[?userID=]  the tokens registered {tokens:[{aaid,tokenID,description}]}
 *   DELETE /ostp/authenticator?userID=&tokenID=   forgets them and returns a Dereg request
 *   POST   /login  (form un=&pw=&xml=true) <Response><Status>OK</Status></Response> for a known account
 */
package com.example.rp;

import com.example.LoopbackHttps;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelyingPartyServer {
    private static final Pattern TOKEN = Pattern.compile(
            "<Token><Info>.*?<TokenID>(.*?)</TokenID><TAID>(.*?)</TAID>.*?</Token>");

    private final HttpsServer server;
    private final KeyStore keys;
    private final SecureRandom random = new SecureRandom();
    private final List<String> accepted = new ArrayList<String>();
    private final Map<String, String> accounts = new HashMap<String, String>();
    /** Posted answers: session id (or path for direct posts), then the JSON body. */
    private final Map<String, JSONObject> answers = new LinkedHashMap<String, JSONObject>();
    /** Registered tokens: user, then token id and TAID. */
    private final Map<String, Map<String, String>> tokens = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, String[]> sessions = new HashMap<String, String[]>();
    private String senderId = "";
    private int nextSession = 1;

    public RelyingPartyServer(String... acceptedTaids) throws Exception {
        accepted.addAll(Arrays.asList(acceptedTaids));
        keys = LoopbackHttps.keys();
        server = LoopbackHttps.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    reply(exchange, 500, "text/plain", String.valueOf(e));
                }
            }
        });
    }

    /** The server's URL, e.g. https://localhost:4711 */
    public String url() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addAccount(String user, String password) {
        accounts.put(user, password);
    }

    /** The GCM sender id handed out with QR sessions (push registration), or "" for none. */
    public synchronized void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /** The text of a QR code that starts a session of the given operation for the user. */
    public String qrCode(String op, String user) {
        try {
            return "{\"u\":\"" + url() + "/ostp/qr?op=" + op + "&user=" + URLEncoder.encode(user, "UTF-8") + "\"}";
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answers posted back so far, in order. */
    public synchronized List<JSONObject> answers() {
        return new ArrayList<JSONObject>(answers.values());
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        synchronized (this) {
            if (path.equals("/ostp/info/92x24.png")) {
                BufferedImage logo = new BufferedImage(92, 24, BufferedImage.TYPE_INT_RGB);
                Graphics2D paint = logo.createGraphics();
                paint.setColor(new Color(0x2E, 0x7D, 0x32));
                paint.fillRect(0, 0, 92, 24);
                paint.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(logo, "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png.toByteArray());
                }
            } else if (path.equals("/ostp/manifest")) {
                reply(exchange, 200, "application/json", manifest().toString());
            } else if (path.equals("/ostp/qr") && method.equals("GET")) {
                String session = String.valueOf(nextSession++);
                String op = query.get("op");
                String user = query.get("user");
                sessions.put(session, new String[] { op, user });
                reply(exchange, 200, "application/json", ok()
                        .put("ostpMsg", request(op, user, null))
                        .put("responseURL", url() + "/ostp/response?session=" + session)
                        .put("pnAndSenderID", senderId).toString());
            } else if (path.equals("/ostp/response") && method.equals("POST")) {
                JSONObject answer = new JSONObject(body(exchange));
                answers.put(query.get("session"), answer);
                remember(answer.optString("ostpMsg"), sessions.get(query.get("session")));
                reply(exchange, 200, "application/json", ok().put("userIDsIterator", new JSONArray(tokens.keySet())).toString());
            } else if (path.equals("/ostp/registration") && method.equals("GET")) {
                reply(exchange, 200, "application/json", ok().put("ostpMsg", request("Reg", query.get("userID"), null)).toString());
            } else if (path.equals("/ostp/authentication") && method.equals("GET")) {
                String text = query.get("text");
                reply(exchange, 200, "application/json", ok().put("ostpMsg", request("Auth", null, text)).toString());
            } else if ((path.equals("/ostp/authenticator") || path.equals("/ostp/authentication")) && method.equals("POST")) {
                JSONObject answer = new JSONObject(body(exchange));
                answers.put(path + "#" + answers.size(), answer);
                remember(answer.optString("ostpMsg"), null);
                reply(exchange, 200, "application/json", ok().put("userIDsIterator", new JSONArray(tokens.keySet())).toString());
            } else if (path.equals("/ostp/authenticator") && method.equals("GET")) {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Map<String, String>> user : tokens.entrySet()) {
                    if (query.get("userID") != null && !query.get("userID").equals(user.getKey())) {
                        continue;
                    }
                    for (Map.Entry<String, String> token : user.getValue().entrySet()) {
                        list.put(new JSONObject().put("aaid", token.getValue()).put("tokenID", token.getKey())
                                .put("description", token.getValue() + " of " + user.getKey()));
                    }
                }
                reply(exchange, 200, "application/json", ok().put("ostpMsg", "").put("tokens", list).toString());
            } else if (path.equals("/ostp/authenticator") && method.equals("DELETE")) {
                String user = query.get("userID");
                String tokenId = query.get("tokenID");
                Map<String, String> held = tokens.get(user);
                if (held != null) {
                    if (tokenId != null) {
                        held.remove(tokenId);
                    } else {
                        held.clear();
                    }
                }
                reply(exchange, 200, "application/json", ok().put("ostpMsg", dereg(user, tokenId)).toString());
            } else if (path.equals("/login") && method.equals("POST")) {
                Map<String, String> form = query(body(exchange));
                String password = accounts.get(form.get("un"));
                boolean known = password != null && password.equals(form.get("pw"));
                reply(exchange, 200, "text/xml", "<Response><Status>" + (known ? "OK" : "DENIED") + "</Status></Response>");
            } else {
                reply(exchange, 404, "application/json", new JSONObject().put("status", "failure")
                        .put("message", "unknown " + method + " " + path).toString());
            }
        }
    }

    /** An OSTP request for the operation, with a fresh challenge. */
    private String request(String op, String user, String transactionText) {
        String head = "<OSTPReq V=\"0.11\" ServerURL=\"" + url() + "\">";
        String challenge = "<Challenge><Challenge>" + challenge() + "</Challenge><ExpirationTime>"
                + (System.currentTimeMillis() / 1000 + 300) + "</ExpirationTime></Challenge>";
        String userId = user != null ? "<UserID>" + user + "</UserID>" : "";
        if ("Reg".equals(op)) {
            StringBuilder taids = new StringBuilder();
            for (String taid : accepted) {
                taids.append("<TAID>").append(taid).append("</TAID>");
            }
            return head + "<Reg><Policy><Accepted>" + taids + "</Accepted><MatchPolicy>ANY</MatchPolicy></Policy>"
                    + userId + "<RegInfo>" + challenge
                    + "<PreferredSuites><Modes>OSTP-ASYM-1PASS</Modes><AuthSuites>ES256</AuthSuites></PreferredSuites>"
                    + "</RegInfo></Reg></OSTPReq>";
        }
        if ("Auth".equals(op)) {
            StringBuilder combinations = new StringBuilder();
            for (String taid : accepted) {
                combinations.append("<Comb><TAID>").append(taid).append("</TAID></Comb>");
            }
            String transaction = transactionText != null
                    ? "<Transaction><Text>" + transactionText + "</Text></Transaction>" : "";
            return head + "<Auth><Policy>" + combinations + "</Policy>" + userId + "<AuthInfo>" + challenge
                    + "</AuthInfo>" + transaction + "</Auth></OSTPReq>";
        }
        return dereg(user, null);
    }

    private String dereg(String user, String tokenId) {
        return "<OSTPReq V=\"0.11\" ServerURL=\"" + url() + "\"><Dereg>"
                + (user != null ? "<UserID>" + user + "</UserID>" : "")
                + (tokenId != null ? "<TokenID>" + tokenId + "</TokenID>" : "") + "</Dereg></OSTPReq>";
    }

    /** Keeps the tokens of a registration response. */
    private void remember(String ostpMessage, String[] session) {
        // This stub keeps the tokens of any response that contains <Reg>, without checking a
        // signature or matching the response to a challenge it issued (the challenges from
        // challenge() are never stored). A FIDO relying party verifies a registration response
        // against its own challenge before it keeps any token.
        if (!ostpMessage.contains("<Reg>")) {
            return;
        }
        Matcher user = Pattern.compile("<UserID>(.*?)</UserID>").matcher(ostpMessage);
        String userId = user.find() ? user.group(1) : session != null ? session[1] : "";
        Map<String, String> held = tokens.get(userId);
        if (held == null) {
            held = new LinkedHashMap<String, String>();
            tokens.put(userId, held);
        }
        Matcher token = TOKEN.matcher(ostpMessage);
        while (token.find()) {
            held.put(token.group(1), token.group(2));
        }
    }

    private JSONObject manifest() throws Exception {
        long exp = System.currentTimeMillis() / 1000 + 86400;
        Certificate cert = keys.getCertificate("stub");
        Signature signer = Signature.getInstance("SHA1withECDSA");
        signer.initSign((PrivateKey) keys.getKey("stub", LoopbackHttps.PASSWORD));
        signer.update((exp + ":" + url()).getBytes(StandardCharsets.UTF_8));
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder().encodeToString(cert.getEncoded()) + "\n-----END CERTIFICATE-----\n";
        return new JSONObject()
                .put("TSI", new JSONObject().put("AppID", url())
                        .put("Cert", Base64.getEncoder().encodeToString(pem.getBytes(StandardCharsets.US_ASCII)))
                        .put("Sig", Base64.getEncoder().encodeToString(signer.sign()))
                        .put("Exp", exp))
                .put("updatePeriod", 3600)
                .put("urls", new JSONArray().put(url()));
    }

    private String challenge() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "ok");
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(LoopbackHttps.read(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
