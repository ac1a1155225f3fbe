package com.drateno;

import android.os.Looper;

import com.drateno.config.ConfigManager;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import server.ReplacementServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the online config, fresh singletons, the log and the main looper.
 */
final class TestSupport {

    static final String GA_SECRET = "ga-secret";
    private static ReplacementServer server;

    static void config(String json) throws Exception {
        ConfigManager.getInstance().setOnlineConfig(new JSONObject(json));
        ShadowLog.clear();
    }

    /** Drops the singleton of cls, so that the next getInstance() builds a fresh one. */
    static void reset(Class<?> cls) throws Exception {
        setStatic(cls, "instance", null);
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The replacement analytics server, started once a run on port 443 with secret key GA_SECRET. */
    static synchronized ReplacementServer server() throws Exception {
        if (server == null) {
            server = new ReplacementServer(System.getProperty("stub.keystore"), System.getProperty("stub.password"), GA_SECRET, 443);
        }
        return server;
    }

    /** Whether a line with text was logged under tag since the last config(). */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    static boolean logged(String text) {
        return logged("drateno-games-sdk", text);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
