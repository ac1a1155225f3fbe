/*
 * A singleton that pairs one single-thread executor with a main-looper Handler. add queues a
 * request. The worker thread opens an HttpURLConnection, writes the headers and body, and reads
 * the reply as UTF-8 text. The Handler then delivers the reply, so requests go out in the order
 * they were added and listeners run on the main thread in that same order. An I/O failure becomes
 * response code -1 with a null body, which reaches the listener as onFailed.
 */
package com.drateno.network.http.server;

import android.os.Handler;
import android.os.Looper;

import com.drateno.http.rest.HttpRequest;
import com.drateno.http.rest.HttpResponse;
import com.drateno.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests one at a time off the main thread and hands each reply to its listener on the
 * main thread.
 */
public class CallServer {

    private static CallServer instance;

    /**
     * A single thread means a slow request holds back every request queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created when getInstance first runs, on whatever thread calls it; the main looper must
     * already exist at that point.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CallServer() {
    }

    /**
     * synchronized so that threads racing on the first call still share one instance.
     */
    public static synchronized CallServer getInstance() {
        if (instance == null) {
            instance = new CallServer();
        }
        return instance;
    }

    /**
     * Queues request. The listener gets onSucceed for a 2xx reply and onFailed for any other reply
     * or when no connection could be made. Requests are not cancellable: callers pass false for
     * canCancel.
     */
    public void add(final int what, final HttpRequest request, final HttpListener<String> listener, boolean canCancel) {
        // canCancel is not read.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpResponse<String> response = send(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int code = response.getResponseCode();
                        // For example, 204 goes to onSucceed, while 304, 500 and the -1 of a
                        // failed connection go to onFailed.
                        if (code >= 200 && code < 300) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                    }
                });
            }
        });
    }

    /**
     * what is not used; the result's data is the reply body and can be null.
     */
    public HttpResult parseResult(int what, HttpResponse<String> response) {
        return new HttpResult(response.get());
    }

    private HttpResponse<String> send(HttpRequest request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(request.getMethod().name());
            // 15 seconds each for connecting and for reading; a timeout is an IOException, so the
            // reply becomes -1.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getBody() != null) {
                connection.setDoOutput(true);
                // This is set after the custom headers, so it overrides any Content-Type added
                // through addHeader.
                connection.setRequestProperty("Content-Type", request.getContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    copy(request.getBody(), out);
                }
            }
            int code = connection.getResponseCode();
            // Replies of 400 and above are read from the error stream, which can be null; the body
            // then stays null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = null;
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copy(in, bytes);
                in.close();
                // The body is decoded as UTF-8 whatever charset the server declares.
                body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
            Logger.debug("CallServer " + request.getUrl() + " -> " + code + " " + body);
            return new HttpResponse<String>(code, body);
        } catch (IOException e) {
            Logger.error("CallServer " + request.getUrl() + " failed: " + e);
            // Any IOException, from connecting, writing or reading, is turned into code -1 with a
            // null body and is never thrown.
            return new HttpResponse<String>(-1, null);
        } finally {
            // Runs after both success and failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in chunks of 4096 bytes until read returns -1; neither stream is closed here.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
