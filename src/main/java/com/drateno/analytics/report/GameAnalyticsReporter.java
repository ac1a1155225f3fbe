/*
 * Collects analytics events, queues them on disk as one JSON array, and uploads them in batches
 * over an HTTP REST interface. init reads the on/off switch and keys from ConfigManager, opens the
 * disk cache, restores the session number and sends an init request one second later. A successful
 * init reply queues a launch event and starts an upload. logEvent only queues; reportEvents sends
 * the whole queue at most once per interval. onResponse handles both replies and trims the sent
 * events from the front of the queue when the events upload is accepted. The instance, cache,
 * session number and last upload time are static and shared by all callers.
 */
package com.drateno.analytics.report;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.drateno.config.ConfigManager;
import com.drateno.http.RequestFactory;
import com.drateno.http.RequestMethod;
import com.drateno.http.rest.HttpRequest;
import com.drateno.http.rest.HttpResponse;
import com.drateno.network.http.server.CallServer;
import com.drateno.network.http.server.HttpListener;
import com.drateno.network.http.server.HttpResult;
import com.drateno.network.http.server.ResultCallback;
import com.drateno.utils.common.CommonUtils;
import com.drateno.utils.common.DeviceUtils;
import com.drateno.utils.common.DiskCache;
import com.drateno.utils.common.FileUtils;
import com.drateno.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用GA的RestApi实现数据上传
 */
public class GameAnalyticsReporter
        implements
        ResultCallback {

    /**
     * Pending events are stored under this key as one JSON array string. cacheEvent appends to it,
     * and clearCache removes the uploaded events from it after the server accepts an upload.
     */
    private static String cacheKey = "Yodo1GACache"; //缓存中的key值

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static GameAnalyticsReporter instance;

    /**
     * Holds the pending-event array and the stored session number; set by whichever of init,
     * initCache or cacheEvent runs first.
     */
    private static DiskCache cache;

    // timestamp of last report
    private static long lastReportTime; //上一次上报时间
    /**
     * reportEvents waits this less 3000, that is 297000, in CommonUtils.getTimestamp units since
     * the last accepted upload.
     */
    private final long reportInterval = 300000; //上报间隔时间

    /**
     * Starts at 1 and is replaced in init by the "session_num" value stored in the cache; every
     * queued event carries it.
     */
    private static int sessionNum = 1; //session号
    /**
     * Filled only when the cache is first opened by init or initCache; events built before that
     * carry an empty user_id.
     */
    private String userId = "";

    private Activity activity;

    private String initUrl = "";
    private String eventsUrl = "";
    /**
     * JSON body of the init request; buildEndpoints fills it with the device's API level.
     */
    private String initPayload = "";

    private String gameKey = "";
    private String secretKey = "";
    /**
     * Set to true only by init when ga_onoff is "on"; while false, sendInit, incrementSession,
     * logEvent, reportEvents and cacheEvent return early.
     */
    private boolean enabled = false;
    /**
     * How many events, from the front of the pending array, the last upload carried.
     */
    private int sentCount;

    public static GameAnalyticsReporter getInstance() {
        if (instance == null) {
            instance = new GameAnalyticsReporter();
        }
        return instance;
    }

    private GameAnalyticsReporter() {

    }

    /**
     * 构建所有url
     *
     * @param gameKey
     * @param secretKey
     * @param sandboxEnabled
     */
    private void buildEndpoints(String gameKey, String secretKey,
                                boolean sandboxEnabled) {
        // sandboxEnabled picks between two hosts, and init always passes false; both base URLs end
        // in /v2.
        String baseUrl = "https://"
                + (sandboxEnabled ? "sandbox-api.gameanalytics.com"
                : "api.sdkdev.io") + "/v2";

        initPayload = "{\"platform\": \"android\", \"sdk_version\": \"rest api v2\", \"os_version\": \"android "
                + Build.VERSION.SDK_INT + "\"}";
        // For example, game key "k1" gives a base URL followed by /k1/init and /k1/events.
        initUrl = baseUrl + "/" + gameKey + "/init";
        eventsUrl = baseUrl + "/" + gameKey + "/events";

    }

    /**
     * GA的初始化工作
     *
     * @param activity
     */
    public void init(final Activity activity) {
        // Kept so that cacheEvent can open the cache from it later.
        this.activity = activity;
        String ga_onoff = ConfigManager.getInstance().getValue(
                "ga_onoff", "");
        // An empty switch ends init before the keys, cache or endpoints are set, so the sending
        // and queueing methods stop at their enabled checks.
        if (TextUtils.isEmpty(ga_onoff)) {
            Logger.debug("ga_OnOff未设置，GA默认关闭");
            return;
        } else {
            // Any other non-empty value still loads the keys, opens the cache and schedules
            // sendInit, but enabled stays false, so sendInit returns at once.
            if (ga_onoff.equals("on")) {
                enabled = true;
            }
            gameKey = ConfigManager.getInstance().getValue(
                    "Platform_GAGameKey", "");
            secretKey = ConfigManager.getInstance().getValue(
                    "Platform_GASecretKey", "");

            if (TextUtils.isEmpty(gameKey) || TextUtils.isEmpty(secretKey)) {
                Logger.debug("GA统计在线参数获取失败！");
                return;
            } else {
                // userId is read only together with the first cache opening; if initCache opened
                // the cache first, it has already set userId.
                if (cache == null) {
                    cache = DiskCache.get(activity);
                    userId = DeviceUtils.getDeviceId(activity);
                }
                // Clears every cached entry, including queued events and the stored session
                // number, when FileUtils reports a size above 10 for the cache directory.
                if (FileUtils.getDirSize(new File(activity.getCacheDir(), "Yodo1Cache")) > 10
                        && cache != null)
                    cache.clear(); // 缓存目录过大时清空

                // Written by incrementSession; for example, a stored "4" makes every event in this
                // run report session_num 4.
                if (cache.getAsString("session_num") != null) {
                    sessionNum = Integer.parseInt(cache
                            .getAsString("session_num"));
                } // session_num

                // Endpoints must exist before sendInit and reportEvents run; both return when
                // their URL is empty.
                buildEndpoints(gameKey, secretKey, false);

                /**
                 * 网络初始化
                 */
                Handler handler = new Handler();
                final GameAnalyticsReporter reporter = this;
                // new Handler() binds to the calling thread's Looper, so init needs a thread with
                // one, such as the main thread; the init request goes out 1000 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendInit(activity, reporter);
                    }
                }, 1000);

            }
        }

    }

    /**
     * 发送初始化事件，这个初始化方法需要在init之后调用
     *
     * @param activity
     */
    private void sendInit(final Activity activity, final ResultCallback reporter) {

        if (enabled == false) {
            return;
        }

        if (TextUtils.isEmpty(gameKey) || TextUtils.isEmpty(secretKey)) {
            Logger.debug("GA统计在线参数获取失败！");
            return;
        }

        if (TextUtils.isEmpty(initPayload)) {
            Logger.debug("GA submitStr is null");
            return;
        }
        if (TextUtils.isEmpty(initUrl)) {
            Logger.debug("GA initializeUrl is null");
            return;
        }

        Logger.debug("call Yodo1AnalyticsForGA上传初始化数据---- ga_appkey="
                + gameKey);
        // The Authorization value is derived from secretKey and the exact body bytes, so the
        // header and the body must come from the same initPayload string.
        final HttpRequest request = RequestFactory.createRequest(initUrl, RequestMethod.POST);
        request.addHeader("Content-Length",
                String.valueOf(initPayload.getBytes().length));
        request.addHeader("Authorization",
                CommonUtils.getAuthorization(secretKey, initPayload.getBytes()));
        request.setStringBody(initPayload);
        // Both outcomes pass the parsed reply to reporter.onResponse. Only success goes on to
        // reportLaunch, which queues a launch event and tries an upload.
        CallServer.getInstance().add(0, request, new HttpListener<String>() {
            @Override
            public void onSucceed(
                    int responseCode,
                    HttpResponse<String> response) {
                HttpResult result = CallServer
                        .getInstance()
                        .parseResult(1, response);
                reporter.onResponse(result);
                reportLaunch(activity);
            }

            @Override
            public void onFailed(
                    int responseCode,
                    HttpResponse<String> response) {
                HttpResult result = CallServer
                        .getInstance()
                        .parseResult(1, response);
                reporter.onResponse(result);

            }
        }, false);
    }

    /**
     * Opens the cache and reads the device id without the switch or key checks, for callers that
     * need the store without init.
     */
    public void initCache(final Activity activity) {
        if (cache == null) {
            cache = DiskCache.get(activity);
            userId = DeviceUtils.getDeviceId(activity);
        }
    }

    /**
     * Stores sessionNum + 1 but leaves the in-memory sessionNum as it is, so the new number
     * applies from the next init. With sessionNum 3 it stores "4", and calling it twice still
     * stores "4".
     */
    public void incrementSession() {

        if (!enabled) {
            return;
        }

        if (TextUtils.isEmpty(gameKey) || TextUtils.isEmpty(secretKey)) {
            Logger.debug("GA统计在线参数获取失败！");
            return;
        }
        cache.put(
                "session_num", String.valueOf(sessionNum + 1));
    }

    /**
     * 实现事件调用的方法，参数值会拼接到eventId之后
     *
     * @param eventId
     * @param params
     */
    public void logEvent(String eventId, HashMap<String, Object> params) {
        if (enabled == false) {
            Logger.debug("GA close");
            return;
        }

        if (TextUtils.isEmpty(gameKey) || TextUtils.isEmpty(secretKey)) {
            Logger.debug("GA统计在线参数获取失败！");
            return;
        }

        // JSON对象
        JSONObject jsonObj = new JSONObject();
        try {
            // Every event is a "design" category record with device, SDK, OS and session fields.
            jsonObj.put("category", "design");
            jsonObj.put("device", DeviceUtils
                    .getModel());
            jsonObj.put("v", 2);
            jsonObj.put("user_id", userId);
            jsonObj.put("client_ts", CommonUtils.getTimestamp());

            jsonObj.put("sdk_version", "rest api v2");
            jsonObj.put("os_version", "android " + DeviceUtils.getOsVersion());
            jsonObj.put("manufacturer", Build.MANUFACTURER);
            jsonObj.put("platform", "android");

            UUID uuid = null; // id
            // Only the last of the ten random UUIDs is kept, so each event gets its own
            // session_id, independent of session_num.
            for (int i = 0; i < 10; i++) {
                uuid = UUID.randomUUID();
            }
            jsonObj.put("session_id", uuid);
            jsonObj.put("session_num", sessionNum);

            ArrayList<Object> values = new ArrayList<Object>();
            // Null and empty-string values are dropped and the keys are ignored. Values are joined
            // in HashMap iteration order, which need not match the order in which they were
            // inserted.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null && !entry.getValue().equals(""))
                    values.add(entry.getValue());
            }
            String joinedValues = joinValues(values);
            // For example, eventId "level" with params {a=3, b="", c=null} becomes "level:3"; with
            // no usable values it stays "level".
            if (!TextUtils.isEmpty(joinedValues)) {
                eventId = eventId + ":" + joinedValues;
            }
            Logger.debug("GA，event_id==" + eventId);
            jsonObj.put("event_id", eventId);

            // The event is only queued here; nothing is sent until reportEvents runs.
            cacheEvent(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param values 将array里面的字符串，通过:号结合在一起
     * @return
     */
    private String joinValues(ArrayList<Object> values) {
        // For example, [3, "x"] gives "3:x"; an empty list gives "", which logEvent treats as no
        // suffix.
        String joined = "";
        for (int i = 0; i < values.size(); i++) {
            if (i == values.size() - 1) {
                joined = joined + values.get(i);
            } else {
                joined = joined + values.get(i) + ":";
            }
        }
        return joined;
    }

    /**
     * 实现event_id为launchtime的上报
     */
    private void reportLaunch(Context context) {
        String channelCode = ConfigManager.channelCode;

        // JSON对象
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("category", "design");
            jsonObj.put("device", DeviceUtils
                    .getModel());
            jsonObj.put("v", 2);
            jsonObj.put("user_id", userId);
            jsonObj.put("client_ts", CommonUtils.getTimestamp());

            jsonObj.put("sdk_version", "rest api v2");
            jsonObj.put("os_version", "android " + DeviceUtils.getOsVersion());
            jsonObj.put("manufacturer", Build.MANUFACTURER);
            jsonObj.put("platform", "android");

            UUID uuid = null; // id
            for (int i = 0; i < 10; i++) {
                uuid = UUID.randomUUID();
            }
            jsonObj.put("session_id", uuid.toString());
            jsonObj.put("session_num", sessionNum);

            // event_id joins "launchtime", the current timestamp and the channel code with colons.
            jsonObj.put("event_id", "launchtime:" + CommonUtils.getTimestamp()
                    + ":" + channelCode);

            cacheEvent(jsonObj);
            // The upload is tried right after queueing, but the interval check in reportEvents may
            // still skip it.
            reportEvents(this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* 实现上报的方法 */
    public void reportEvents(final ResultCallback reporter) {

        if (enabled == false) {
            Logger.debug("GA close");
            return;
        }

        if (TextUtils.isEmpty(gameKey) || TextUtils.isEmpty(secretKey)) {
            Logger.debug("GA统计在线参数获取失败！");
            return;
        }

        if (TextUtils.isEmpty(eventsUrl)) {
            Logger.debug("GA eventsUrl is null!");
            return;
        }

        // lastReportTime starts at 0 and changes only on an accepted upload, so the first call
        // passes and a failed upload does not delay the next try.
        if (CommonUtils.getTimestamp() - lastReportTime < reportInterval - 3000) {
            Logger.debug("Yodo1AnalyticsForGA   5min上报一次数据");
            return;
        }

        // The stored array string is sent unchanged as the request body.
        String data = cache.getAsString(cacheKey);
        if (TextUtils.isEmpty(data)) {
            Logger.debug("Yodo1AnalyticsForGA  Cache is null  terminate report");
            return;
        }

        try {
            // Fixes the batch size for clearCache. For example, if 3 events are sent and 2 more
            // are logged while the request is in flight, a success removes 3 and leaves 2. A
            // string that does not parse gives 0, so a success then removes nothing.
            sentCount = new JSONArray(data).length();
        } catch (JSONException e) {
            sentCount = 0;
        }

        final HttpRequest request = RequestFactory.createRequest(eventsUrl, RequestMethod.POST);
        request.addHeader("Content-Length",
                String.valueOf(data.getBytes().length));
        request.addHeader("Authorization",
                CommonUtils.getAuthorization(secretKey, data.getBytes()));
        request.setStringBody(data);
        // When reportLaunch calls this, reporter is this instance, so the same onResponse handles
        // both the init reply and the events reply.
        CallServer.getInstance().add(0, request, new HttpListener<String>() {
            @Override
            public void onSucceed(
                    int responseCode,
                    HttpResponse<String> response) {
                HttpResult result = CallServer
                        .getInstance()
                        .parseResult(1, response);
                reporter.onResponse(result);
            }

            @Override
            public void onFailed(
                    int responseCode,
                    HttpResponse<String> response) {
                HttpResult result = CallServer
                        .getInstance()
                        .parseResult(1, response);
                reporter.onResponse(result);

            }
        }, false);

    }

    @Override
    public void onResponse(HttpResult response) {
        // Handles both init and events replies. An empty object is the events success, and it is
        // the only case that drops sent events and moves lastReportTime. An object with "enabled"
        // true is the init reply.
        String result = response
                .getData();
        // An empty reply only logs; the queue and lastReportTime stay unchanged, so the next call
        // can resend the same events.
        if (!TextUtils.isEmpty(result)) {
            JSONObject rstJson;
            try {
                rstJson = new JSONObject(result);
                if (rstJson.toString().equals("{}")) {
                    Logger.debug("GA eventUpload success ");
                    clearCache();
                    lastReportTime = CommonUtils.getTimestamp();
                } else {
                    // Any non-empty object is not treated as an events success, so the queue stays
                    // as it is.
                    if (rstJson.optBoolean("enabled")) {
                        Logger.debug("GA init success ");
                    } else {
                        Logger.debug("GA failed ");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.debug("GA failed for null ");
        }
    }

    /**
     * 将json数据存到cache中
     *
     * @param jsonObj
     */
    private void cacheEvent(JSONObject jsonObj) {

        if (enabled == false) {
            Logger.debug("GA close");
            return;
        }

        // Opens the cache from the stored activity if needed; this happens before the key check.
        if (cache == null)
            cache = DiskCache.get(activity);

        if (TextUtils.isEmpty(gameKey) || TextUtils.isEmpty(secretKey)) {
            Logger.debug("GA统计在线参数获取失败！");
            return;
        }

        // Each call rereads the whole array string, appends one event and rewrites it.
        String jsonArrayStr = cache.getAsString(cacheKey);
        JSONArray localStoreArr;
        if (!TextUtils.isEmpty(jsonArrayStr)) {
            try {
                localStoreArr = new JSONArray(jsonArrayStr);
            } catch (JSONException e) {
                // A stored string that does not parse is replaced by a new array holding only this
                // event, so the earlier pending events are lost.
                localStoreArr = new JSONArray();
            }
        } else {
            localStoreArr = new JSONArray();
        }

        localStoreArr.put(jsonObj);
        cache.put(cacheKey,
                localStoreArr.toString());
        Logger.debug("GA事件数据已成功缓存至本地");
    }

    private void clearCache() {
        // Removes only the events that the upload carried; those cached while it was in flight
        // stay for the next upload.
        cache.removeFirst(cacheKey, sentCount);
        // Reset so that a later success with no fresh count removes nothing.
        sentCount = 0;
        Logger.debug("GA上报成功，删除本地缓存事件数据");
    }

}
