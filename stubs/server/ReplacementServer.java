// Replacement for the two analytics servers the reporters post to (GameAnalytics' REST API at
// api.sdkdev.io and the event log at analytics.example), which can't be reached from here.
// JDK and org.json only. Run: java -cp ANDROID_ALL_JAR stubs/server/ReplacementServer.java KEYSTORE PASSWORD GA_SECRET_KEY [PORT]
// A hosts file and a trust store (made by the build in target/stub) point both names at it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReplacementServer {

    /** Each accepted GameAnalytics upload: the events of one POST /v2/{gameKey}/events. */
    public final List<JSONArray> gaUploads = new CopyOnWriteArrayList<>();
    /** Each accepted event log upload: the data records of one POST /log/event. */
    public final List<JSONArray> logUploads = new CopyOnWriteArrayList<>();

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
            // Init answers with only the enabled flag; the real GameAnalytics init response also
            // carries a server timestamp and other fields.
            answer(exchange, 200, "{\"enabled\":true}");
        } else {
            try {
                // Any JSON array is stored without its events' fields being checked, unlike the
                // real GameAnalytics API, which validates each event.
                gaUploads.add(new JSONArray(new String(body, StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                answer(exchange, 400, "{\"error\":\"events must be a JSON array\"}");
                return;
            }
            answer(exchange, 200, "{}");
        }
    }

    private void eventLog(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        JSONObject upload;
        try {
            upload = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException | IOException e) {
            answer(exchange, 400, "{\"error_code\":2,\"error\":\"unreadable body\"}");
            return;
        }
        String sign = md5(upload.opt("game_appkey") + "" + upload.opt("timestamp") + "logupload");
        JSONArray data = upload.optJSONArray("data");
        if (!sign.equals(upload.opt("sign")) || data == null) {
            answer(exchange, 200, "{\"error_code\":1,\"error\":\"bad sign or data\"}");
            return;
        }
        logUploads.add(data);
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
}
