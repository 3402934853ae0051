/*
 * Stand-in for the support team's log server (outside code): an HTTPS server on loopback (over
 * LoopbackHttps) that takes multipart/form-data uploads at /service/uploadFile and keeps each
 * file part it received.
 */
package com.example.logs;

import com.example.LoopbackHttps;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogServer {
    private static final Pattern FILE_NAME = Pattern.compile("name=\"([^\"]*)\"; filename=\"([^\"]*)\"");

    private final HttpsServer server;
    /** Received files: "part/file name", then the contents. */
    private final List<Map.Entry<String, String>> files = new ArrayList<Map.Entry<String, String>>();

    public LogServer() throws Exception {
        server = LoopbackHttps.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = receive(exchange) ? 200 : 400;
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
    }

    /** The upload URL, as MFAC.conf's Logs_Upload_Server names it. */
    public String uploadUrl() {
        return "https://localhost:" + server.getAddress().getPort() + "/service/uploadFile";
    }

    public void stop() {
        server.stop(0);
    }

    /** The files received so far: "part/file name" and the contents. */
    public synchronized List<Map.Entry<String, String>> files() {
        return new ArrayList<Map.Entry<String, String>>(files);
    }

    private synchronized boolean receive(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = LoopbackHttps.read(exchange.getRequestBody());
        if (!exchange.getRequestURI().getPath().equals("/service/uploadFile") || type == null
                || !type.startsWith("multipart/form-data; boundary=")) {
            return false;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 keeps each byte as one char, so offsets stay byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = FILE_NAME.matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) {
                continue;
            }
            String content = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            files.add(new AbstractMap.SimpleEntry<String, String>(name.group(1) + "/" + name.group(2),
                    new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
        }
        return true;
    }
}
