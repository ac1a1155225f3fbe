// Replacement for the two analytics servers the reporters post to (GameAnalytics' REST API at
// api.sdkdev.io and the event log at analytics.example), which can't be reached from here.
// JDK only. Run: java stubs/server/ReplacementServer.java KEYSTORE PASSWORD GA_SECRET_KEY [PORT]
// A hosts file and a trust store (made by the build in target/stub) point both names at it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public class ReplacementServer {

    /** Each accepted GameAnalytics upload: the events of one POST /v2/{gameKey}/events. */
    public final List<List<Object>> gaUploads = new CopyOnWriteArrayList<>();
    /** Each accepted event log upload: the data records of one POST /log/event. */
    public final List<List<Object>> logUploads = new CopyOnWriteArrayList<>();

    private final String secretKey;
    private final HttpsServer server;

    public ReplacementServer(String keystore, String password, String secretKey, int port) throws Exception {
        this.secretKey = secretKey;
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/v2/", this::gameAnalytics);
        server.createContext("/log/event", this::eventLog);
        server.start();
        System.out.println("[server] listening on 127.0.0.1:" + port);
    }

    public static void main(String[] args) throws Exception {
        new ReplacementServer(args[0], args[1], args[2], args.length > 3 ? Integer.parseInt(args[3]) : 443);
    }

    public void stop() {
        server.stop(0);
    }

    private void gameAnalytics(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        String expected = hmac(body);
        if (!"POST".equals(exchange.getRequestMethod()) || !path.matches("/v2/[^/]+/(init|events)")) {
            answer(exchange, 404, "{\"error\":\"not found\"}");
        } else if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 401, "{\"error\":\"unauthorized\"}");
        } else if (path.endsWith("/init")) {
            answer(exchange, 200, "{\"enabled\":true}");
        } else {
            Object events;
            try {
                events = new Json(new String(body, StandardCharsets.UTF_8)).parse();
            } catch (IllegalArgumentException e) {
                answer(exchange, 400, "{\"error\":\"" + e.getMessage() + "\"}");
                return;
            }
            if (!(events instanceof List)) {
                answer(exchange, 400, "{\"error\":\"events must be a JSON array\"}");
                return;
            }
            gaUploads.add((List<Object>) events);
            answer(exchange, 200, "{}");
        }
    }

    private void eventLog(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        Object upload;
        try {
            upload = new Json(new String(in.readAllBytes(), StandardCharsets.UTF_8)).parse();
        } catch (IllegalArgumentException | IOException e) {
            answer(exchange, 400, "{\"error_code\":2,\"error\":\"unreadable body\"}");
            return;
        }
        Map<String, Object> fields = upload instanceof Map ? (Map<String, Object>) upload : Map.of();
        String sign = md5(fields.get("game_appkey") + "" + fields.get("timestamp") + "logupload");
        if (!sign.equals(fields.get("sign")) || !(fields.get("data") instanceof List)) {
            answer(exchange, 200, "{\"error_code\":1,\"error\":\"bad sign or data\"}");
            return;
        }
        logUploads.add((List<Object>) fields.get("data"));
        answer(exchange, 200, "{\"error_code\":0}");
    }

    private void answer(HttpExchange exchange, int code, String body) throws IOException {
        System.out.println("[server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code + " " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String hmac(byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small JSON reader: objects become maps, arrays lists, numbers doubles. */
    private static class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object parse() {
            Object value = value();
            skip();
            if (at != text.length()) throw new IllegalArgumentException("trailing text at " + at);
            return value;
        }

        private Object value() {
            skip();
            if (at >= text.length()) throw new IllegalArgumentException("unexpected end");
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                if (peek('}')) return map;
                do {
                    skip();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                if (peek(']')) return list;
                do {
                    list.add(value());
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) at++;
            try {
                return Double.valueOf(text.substring(start, at));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad value at " + start);
            }
        }

        private String string() {
            if (at >= text.length() || text.charAt(at) != '"') throw new IllegalArgumentException("string expected at " + at);
            StringBuilder out = new StringBuilder();
            at++;
            while (at < text.length() && text.charAt(at) != '"') {
                char c = text.charAt(at++);
                if (c == '\\' && at < text.length()) {
                    char e = text.charAt(at++);
                    switch (e) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u':
                            if (at + 4 > text.length()) throw new IllegalArgumentException("bad escape at " + at);
                            out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                            at += 4;
                            break;
                        default: out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
            expect('"');
            return out.toString();
        }

        private boolean peek(char c) {
            skip();
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) throw new IllegalArgumentException("'" + c + "' expected at " + at);
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        }
    }
}
