/*
 * Queues app events and launch records on disk as one JSON array and uploads them in batches to a
 * fixed analytics endpoint. init stores the activity and app key, opens the cache and clears it
 * when the cache directory is too large; recordStart sets the launch time. trackEvent wraps each
 * event in an "event" object and only queues it. trackLaunch queues a "launch" record and then
 * calls uploadEvents, which sends the queue, signed and gzip-compressed, at most once per
 * interval. onResponse removes the sent records unless the reply has a non-zero error_code. The
 * cache, start time and last upload time are static.
 */
package com.drateno.analytics.report;

import android.app.Activity;
import android.content.Context;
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
import com.drateno.utils.common.AppUtils;
import com.drateno.utils.common.CommonUtils;
import com.drateno.utils.common.DeviceUtils;
import com.drateno.utils.common.DiskCache;
import com.drateno.utils.common.FileUtils;
import com.drateno.utils.log.Logger;
import com.drateno.utils.common.ManifestUtils;
import com.drateno.utils.common.PermissionUtils;
import com.drateno.utils.common.PhoneUtils;
import com.drateno.utils.common.SignUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yodo1AnalyticsReporter implements ResultCallback {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static Yodo1AnalyticsReporter instance;

    public static Yodo1AnalyticsReporter getInstance() {
        if (instance == null) {
            instance = new Yodo1AnalyticsReporter();
        }
        return instance;
    }

    //
    // app data
    //
    private Activity activity;
    /**
     * Read from DeviceUtils only when the cache is first opened, by init or recordStart.
     */
    private String deviceId = "";
    /**
     * uploadEvents stops while this is empty, and the value is part of the request signature.
     */
    private String appKey = "";

    private static String clientVersion = "8.1.0";

    //SDK的版本号
    private static String sdkVersion = "1.1.1";
    //
    // report data
    private static long startTime; //启动时间

    /**
     * Key cacheKey holds the pending records as one JSON array string.
     */
    private static DiskCache cache; //存储本地缓存数据
    private static String cacheKey = "Yodo1AnCache";

    /**
     * timestamp of last report
     */
    private static long lastReportTime; //上一次上报时间

    /**
     * How many records, from the front of the cached array, the last upload carried.
     */
    private int sentCount;

    private Yodo1AnalyticsReporter() {

    }

    /**
     * init environment data
     *
     * @param app
     * @param appKey
     */
    public void init(Activity app, String appKey) {
        // The activity must be set before cacheEvent will queue anything, so track calls made
        // before init are dropped.
        this.activity = app;
        this.appKey = appKey;

        if (cache == null) {
            cache = DiskCache.get(app);
            deviceId = DeviceUtils.getDeviceId(app);
        }

        // sdk version
        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = "1.0.0";
        }
        Logger.info("Acme 当前SDK版本号为 ： " + sdkVersion);

        // Replaces the built-in client version with the app's version name.
        clientVersion = AppUtils.getVersionName(app);

        // check local cache is filled to full
        long cacheSize = FileUtils.getDirSize(new File(app.getCacheDir(), "Yodo1Cache"));
        // Clears every cached entry, pending records included, when FileUtils reports a size above
        // 10 for the cache directory.
        if (cacheSize > 10 && cache != null) {
            cache.clear(); // 缓存目录过大时清空
        }
    }

    /**
     * record start time
     */
    public void recordStart(Activity app) {
        // Opens the cache but does not set activity, so queueing still needs init.
        if (cache == null) {
            cache = DiskCache.get(app);
            deviceId = DeviceUtils.getDeviceId(app);
        }
        // Becomes the launch "timestamp" in trackLaunch; it stays 0 if recordStart was never
        // called.
        startTime = CommonUtils.getTimestamp();
    }

    /**
     * record event with its attributes
     *
     * @param eventId
     * @param params
     */
    public void trackEvent(String eventId, HashMap<String, Object> params) {
        // The channel comes from the manifest meta-data "ChannelCode" and falls back to
        // ConfigManager.channelCode when that is empty.
        String channelCode = "";
        if (activity != null) {
            channelCode = ManifestUtils.getMetaData(activity,
                    "ChannelCode");
        }

        if (TextUtils.isEmpty(channelCode)) {
            channelCode = ConfigManager.channelCode;
        } // channelCode

        JSONObject jsonObj = new JSONObject();
        JSONObject eventObj = new JSONObject();
        JSONObject base = new JSONObject();
        try {
            // Null values are skipped; all other entries keep their keys inside event_data.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    eventObj.put(entry.getKey(), entry.getValue());
                }
            }

            // sessionid is read from SessionManager when the event is built.
            jsonObj.put("sessionid", SessionManager.sessionId); //sessionid
            jsonObj.put("timestamp", CommonUtils.getTimestamp()); // build timestamp
            jsonObj.put("device_id", deviceId); // device id
            jsonObj.put("eventid", eventId); // event type or id
            jsonObj.put("event_data", eventObj); // event attributes
            jsonObj.put("channel", channelCode); // channel
            jsonObj.put("client_version", clientVersion); // client version
            // Stored records have the shape {"event":{...}}, while launch records are stored as
            // {"launch":{...}}.
            base.put("event", jsonObj);

            cacheEvent(base);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * record launch data with its session codes and duration
     *
     * @param context
     * @param startSessionCode
     * @param sessionCode
     * @param userTime
     */
    public void trackLaunch(Context context, String startSessionCode,
                            String sessionCode, String userTime) {
        JSONObject jsonObj = new JSONObject();

        String channelCode = "";
        if (activity != null) {
            channelCode = ManifestUtils.getMetaData(activity,
                    "ChannelCode");
        }

        if (TextUtils.isEmpty(channelCode)) {
            channelCode = ConfigManager.channelCode;
        }

        JSONObject paramsInfo = new JSONObject();
        try {
            // startSessionCode goes into the launch record, and sessionCode goes into the nested
            // terminal object together with the duration.
            paramsInfo.put("sessionid", startSessionCode);
            paramsInfo.put("timestamp", startTime);
            paramsInfo.put("os", "android");
            paramsInfo.put("device_id", deviceId);
            paramsInfo.put("channel", channelCode);
            paramsInfo.put("client_version", clientVersion);

            paramsInfo.put("network", PhoneUtils.getNetworkType(context));
            paramsInfo.put("os_version", DeviceUtils.getOsVersion());
            paramsInfo.put("phone_version", DeviceUtils.getModel());
            paramsInfo.put("device_name", DeviceUtils.getDeviceName());
            paramsInfo.put("bundle_id", AppUtils.getPackageName(context));

            // The hardware identifiers and the tablet flag are added only when READ_PHONE_STATE is
            // granted; otherwise the record lacks these four keys.
            if (PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                paramsInfo.put("mc", DeviceUtils.getMacAddress(context));
                paramsInfo.put("imsi", PhoneUtils.getImsi(context));
                paramsInfo.put("imei", PhoneUtils.getImei(context));
                paramsInfo.put("tab", PhoneUtils.isTablet(context) ? "1" : "0");
            }

            JSONObject terminalInfo = new JSONObject();
            terminalInfo.put("sessionid", sessionCode);
            // A null or empty userTime is sent as "0".
            terminalInfo.put("duration", TextUtils.isEmpty(userTime) ? "0"
                    : userTime);
            paramsInfo.put("terminal", terminalInfo);

            jsonObj.put("launch", paramsInfo);

            cacheEvent(jsonObj);

            // The record is queued first and then an upload is tried; the interval check may defer
            // the sending.
            uploadEvents(this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts uploadEvents calls for the debug log only; the log shows the count from before the
     * increment.
     */
    int updateCount = 0;

    /**
     * upload events to analytics server
     */
    public void uploadEvents(final ResultCallback reporter) {

        Logger.debug("Yodo1AnalyticsForDrateno   Update 调用次数  " + updateCount++);

        if (TextUtils.isEmpty(appKey)) {
            Logger.debug("Yodo1AnalyticsForDrateno   appKey为空   中止上报");
            return;
        }

        Logger.debug("当前时间 ： " + CommonUtils.getTimestamp());
        Logger.debug("上一次上传时间： " + lastReportTime);

        // 297000 is compared with the timestamp difference; the inline comment calls this interval
        // five minutes.
        if (CommonUtils.getTimestamp() - lastReportTime < 297000) { //上报间隔为5min
            Logger.debug("Yodo1AnalyticsForDrateno   5min上报一次数据");
            return;
        }

        // Set before the cache is read and the request is sent, so an empty queue or a failed
        // request also starts a new interval.
        lastReportTime = CommonUtils.getTimestamp();

        final String data = cache.getAsString(cacheKey);
        if (TextUtils.isEmpty(data)) {
            Logger.debug("Yodo1AnalyticsForDrateno   上报数据为空   中止上报");
            return;
        }

        String timestamp = CommonUtils.getTimestamp() + "";
        // The signature covers the app key, this timestamp string, which is also sent in the body,
        // and the literal "logupload", so both must use the same string.
        String sign = SignUtils.sign(appKey + timestamp + "logupload"); //用于校验

        JSONArray array = null;
        JSONObject jsonObj = new JSONObject();

        try {
            // The stored array is parsed and embedded under "data"; its length fixes the batch
            // size that clearCache removes.
            array = new JSONArray(data);
            sentCount = array.length();

            jsonObj.put("game_appkey", appKey);
            jsonObj.put("timestamp", timestamp);
            jsonObj.put("data", array);
            jsonObj.put("sdk_version", sdkVersion);
            jsonObj.put("sign", sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String submitStr = jsonObj.toString();
        Logger.debug("Yodo1AnalyticsForDrateno   Update submitStr  " + submitStr);

        final HttpRequest request = RequestFactory.createRequest("https://analytics.example/log/event", RequestMethod.POST);

        byte[] gzipArr = null;
        try {
            // The body is the gzip-compressed JSON, so Content-Length is the compressed length
            // that matches the stream body.
            gzipArr = CommonUtils.gzip(submitStr);
            request.addHeader("Content-Length", String.valueOf(gzipArr.length));
            request.addHeader("Content-Encoding", "gzip");
        } catch (IOException e) {
            e.printStackTrace();
        }
        request.setStreamBody(new ByteArrayInputStream(gzipArr),
                "application/json");

        CallServer.getInstance().add(0, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int responseCode, HttpResponse<String> response) {
                HttpResult result = CallServer
                        .getInstance().parseResult(1, response);
                reporter.onResponse(result);
            }

            @Override
            public void onFailed(int responseCode, HttpResponse<String> response) {
                HttpResult result = CallServer
                        .getInstance().parseResult(1, response);
                reporter.onResponse(result);

            }
        }, false);

    }

    /**
     * return from server after event uploaded
     */
    @Override
    public void onResponse(HttpResult response) {
        String result = response.getData();

        Logger.debug("acme游戏事件 上报结果： " + result);


        if (!TextUtils.isEmpty(result)) {
            JSONObject rstJson;
            try {
                rstJson = new JSONObject(result);
                // optInt returns 0 when "error_code" is absent. Any JSON object without it counts
                // as success and removes the uploaded records.
                int error_code = rstJson.optInt("error_code");
                // For example, {"error_code":0} or {} clears the sent records, while
                // {"error_code":5} keeps them for the next allowed upload.
                if (error_code == 0) {
                    Logger.debug("acme游戏事件 上报成功 ");
                    clearCache();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.debug("acme游戏事件 上报失败  返回数据为空 ");
        }
    }

    /**
     * cache event to local storage,next event will update to analytics server
     * with others when the time of upload
     *
     * @param jsonObj
     */
    private void cacheEvent(JSONObject jsonObj) {

        if (activity == null) {
            Logger.debug("mainActivity为空 ");
            return;
        }


        if (cache == null)
            cache = DiskCache.get(activity);
        // Each call rereads the whole array, appends one record and rewrites it.
        String jsonArrayStr = cache.getAsString(cacheKey);
        JSONArray localStoreArr;
        if (!TextUtils.isEmpty(jsonArrayStr)) {
            try {
                localStoreArr = new JSONArray(jsonArrayStr);
            } catch (JSONException e) {
                // A stored string that does not parse is replaced by a new array holding only this
                // record, so the earlier records are lost.
                localStoreArr = new JSONArray();
            }
        } else {
            localStoreArr = new JSONArray();
        }

        localStoreArr.put(jsonObj);
        cache.put(cacheKey, localStoreArr.toString());
        Logger.debug("acme事件数据已成功缓存至本地");
    }

    private void clearCache() {
        // Removes only the records that the upload carried; those cached while it was in flight
        // stay for the next upload.
        cache.removeFirst(cacheKey, sentCount);
        // Reset so that a later success with no fresh count removes nothing.
        sentCount = 0;
        Logger.debug("上报成功，删除本地缓存事件数据");
    }

}
