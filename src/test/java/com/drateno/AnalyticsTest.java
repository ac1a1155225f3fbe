/*
 * Tests the two analytics reporters against the shared replacement server. Each test first clears
 * the disk cache and sets back the reporters' singletons and static fields through reflection. It
 * then calls init and the log or track methods, and runs the main looper until an expected log
 * line appears. Finally it checks two things: the uploads the server recorded, and the records
 * still left in the disk cache.
 */
package com.drateno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.drateno.analytics.report.GameAnalyticsReporter;
import com.drateno.analytics.report.Yodo1AnalyticsReporter;
import com.drateno.config.ConfigManager;
import com.drateno.utils.common.DiskCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private Activity activity;
    private DiskCache cache;
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // The server is built once per run, so its upload lists keep growing across tests; each
        // test therefore compares against a count taken at its own start.
        server = TestSupport.server();
        activity = Robolectric.setupActivity(Activity.class);
        cache = DiskCache.get(activity);
        // Clearing here means a cache key read as null later shows that nothing was written during
        // this test.
        cache.clear();
        // The channel code is expected to end the launch event id, as checked in the first test.
        ConfigManager.channelCode = "test-channel";
        TestSupport.reset(GameAnalyticsReporter.class);
        // These statics outlive the singleton reset, so they are set by hand; otherwise a test
        // would start with the last test's pending cache, report time and session number.
        TestSupport.setStatic(GameAnalyticsReporter.class, "cache", null);
        TestSupport.setStatic(GameAnalyticsReporter.class, "lastReportTime", 0L);
        TestSupport.setStatic(GameAnalyticsReporter.class, "sessionNum", 1);
        TestSupport.reset(Yodo1AnalyticsReporter.class);
        TestSupport.setStatic(Yodo1AnalyticsReporter.class, "cache", null);
        TestSupport.setStatic(Yodo1AnalyticsReporter.class, "lastReportTime", 0L);
    }

    /**
     * Builds a one-entry map; for example params("level", 3) gives {level=3}, which the tests
     * expect to appear in the event id "level_up:3".
     */
    private static HashMap<String, Object> params(String key, Object value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /**
     * A null onoff leaves out the ga_onoff key entirely, to test the missing case. gaConfig("on",
     * "x") gives {"ga_onoff":"on","Platform_GAGameKey":"game-1","Platform_GASecretKey":"x"}.
     */
    private void gaConfig(String onoff, String secretKey) throws Exception {
        TestSupport.config("{" + (onoff == null ? "" : "\"ga_onoff\":\"" + onoff + "\",")
                + "\"Platform_GAGameKey\":\"game-1\",\"Platform_GASecretKey\":\"" + secretKey + "\"}");
    }

    @Test
    public void gameAnalyticsUploadsLaunchAndDesignEvents() throws Exception {
        // This key matches the one the server uses for its HMAC check of the Authorization header,
        // so the server accepts the requests.
        gaConfig("on", TestSupport.GA_SECRET);
        int before = server.gaUploads.size();
        GameAnalyticsReporter ga = GameAnalyticsReporter.getInstance();
        ga.init(activity);
        ga.logEvent("level_up", params("level", 3));
        // This moves the main looper on by a second so that any delayed tasks run; idleUntil then
        // polls for the log line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.idleUntil(() -> TestSupport.logged("GA init success"));
        ga.logEvent("level_down", params("level", 2)); // cached while the upload is in flight
        TestSupport.idleUntil(() -> TestSupport.logged("GA eventUpload success"));

        // Exactly one upload is expected, holding level_up first and then the launch event. The
        // launch id has some digits between "launchtime:" and the channel code.
        assertEquals(before + 1, server.gaUploads.size());
        JSONArray events = server.gaUploads.get(before);
        assertEquals(2, events.length());
        assertEquals("level_up:3", events.getJSONObject(0).getString("event_id"));
        assertTrue(events.getJSONObject(1).getString("event_id").matches("launchtime:\\d+:test-channel"));
        // The event logged while the upload was running is expected to stay in the cache under
        // Yodo1GACache.
        JSONArray pending = new JSONArray(cache.getAsString("Yodo1GACache"));
        assertEquals(1, pending.length());
        assertEquals("level_down:2", pending.getJSONObject(0).getString("event_id"));
    }

    @Test
    public void gameAnalyticsWithWrongSecretUploadsNothing() throws Exception {
        // A wrong key makes the server reply 401 to every request, so the reporter is expected to
        // log its failure and keep the event.
        gaConfig("on", "wrong-secret");
        int before = server.gaUploads.size();
        GameAnalyticsReporter ga = GameAnalyticsReporter.getInstance();
        ga.init(activity);
        ga.logEvent("level_up", params("level", 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // idleUntil gives up after ten seconds without failing, so the assert below is what
        // catches a missing line.
        TestSupport.idleUntil(() -> TestSupport.logged("GA failed"));

        assertTrue(TestSupport.logged("GA failed"));
        assertEquals(before, server.gaUploads.size());
        assertTrue(cache.getAsString("Yodo1GACache").contains("level_up:3"));
    }

    @Test
    public void gameAnalyticsSwitchedOffCachesNothing() throws Exception {
        // A missing switch and "off" are both expected to disable the reporter. The singleton is
        // reset on each pass because setUp runs only once per test.
        for (String onoff : new String[]{null, "off"}) {
            gaConfig(onoff, TestSupport.GA_SECRET);
            TestSupport.reset(GameAnalyticsReporter.class);
            GameAnalyticsReporter.getInstance().init(activity);
            GameAnalyticsReporter.getInstance().logEvent("level_up", params("level", 3));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertNull(cache.getAsString("Yodo1GACache"));
            // config() clears the log on each pass, so this checks only the calls made in the
            // current pass.
            assertFalse(TestSupport.logged("CallServer"));
        }
    }

    @Test
    public void gameAnalyticsNextSessionReadsIncrementedNumber() throws Exception {
        // The event is read straight back from the cache, with no looper run in between.
        gaConfig("on", "wrong-secret");
        GameAnalyticsReporter ga = GameAnalyticsReporter.getInstance();
        ga.init(activity);
        // setUp set the session number to 1, so the second init is expected to pick up 2 and stamp
        // it on the cached event.
        ga.incrementSession();
        ga.init(activity);
        ga.logEvent("level_up", params("level", 3));
        assertTrue(cache.getAsString("Yodo1GACache").contains("\"session_num\":2"));
    }

    @Test
    public void eventReporterUploadsSignedGzippedRecords() throws Exception {
        TestSupport.config("{}");
        int before = server.logUploads.size();
        Yodo1AnalyticsReporter reporter = Yodo1AnalyticsReporter.getInstance();
        reporter.init(activity, "app-key-1");
        // The records are made in this order: event, then launch. The upload is expected to keep
        // that order, with the event at index 0 and the launch at index 1.
        reporter.recordStart(activity);
        reporter.trackEvent("stage_clear", params("stage", 4));
        reporter.trackLaunch(activity, "s1", "s2", "120");
        reporter.trackEvent("stage_fail", params("stage", 5)); // cached while the upload is in flight
        // This waits for the reporter's log line about removing its local cache, which the test
        // treats as the end of the upload.
        TestSupport.idleUntil(() -> TestSupport.logged("删除本地缓存"));

        assertEquals(before + 1, server.logUploads.size());
        JSONArray records = server.logUploads.get(before);
        assertEquals(2, records.length());
        JSONObject event = records.getJSONObject(0).getJSONObject("event");
        assertEquals("stage_clear", event.getString("eventid"));
        // The stage value is expected to arrive as the integer 4, not as the string "4".
        assertEquals(4, event.getJSONObject("event_data").get("stage"));
        JSONObject launch = records.getJSONObject(1).getJSONObject("launch");
        assertEquals("s1", launch.getString("sessionid"));
        assertEquals("120", launch.getJSONObject("terminal").getString("duration"));
        JSONArray pending = new JSONArray(cache.getAsString("Yodo1AnCache"));
        assertEquals(1, pending.length());
        assertEquals("stage_fail", pending.getJSONObject(0).getJSONObject("event").getString("eventid"));
    }

    @Test
    public void eventReporterWithoutAppKeyKeepsRecords() throws Exception {
        TestSupport.config("{}");
        Yodo1AnalyticsReporter reporter = Yodo1AnalyticsReporter.getInstance();
        // With an empty app key, the reporter is expected to log that the key is empty, and both
        // records are expected to stay in the cache.
        reporter.init(activity, "");
        reporter.trackEvent("stage_clear", params("stage", 4));
        reporter.trackLaunch(activity, "s1", "s2", "120");
        // A single idle is enough here because no upload is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.logged("appKey为空"));
        assertTrue(cache.getAsString("Yodo1AnCache").contains("stage_clear"));
        assertTrue(cache.getAsString("Yodo1AnCache").contains("\"duration\":\"120\""));
    }
}
