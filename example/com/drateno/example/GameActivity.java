/*
 * Drives the SDK the way a game would: onCreate hands in a fixed online config, builds the ad
 * adapters, starts the video SDKs and both analytics reporters, onResume shows the "gdt" banner,
 * levelUp reports one event to both reporters, and onPause records a launch. The channel and
 * config are set first in onCreate because the factory and the reporters set up after them read
 * ConfigManager. Each banner outcome, shown or not, is passed on to AppsflyerTracker as an
 * "ad_show" event marked "success" or "failed".
 */
package com.drateno.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drateno.advert.banner.BannerAdapter;
import com.drateno.advert.banner.BannerCallback;
import com.drateno.advert.common.AppsflyerTracker;
import com.drateno.advert.entity.AdvertType;
import com.drateno.advert.factory.AdvertAdapterFactory;
import com.drateno.advert.mintegral.MintegralAdapter;
import com.drateno.advert.oneway.OnewayAdapter;
import com.drateno.advert.toutiao.ToutiaoManager;
import com.drateno.analytics.report.GameAnalyticsReporter;
import com.drateno.analytics.report.SessionManager;
import com.drateno.analytics.report.Yodo1AnalyticsReporter;
import com.drateno.config.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A game's side of the SDK: what its Activity calls, in the order a game calls it.
 */
public class GameActivity extends Activity {

    static final String TAG = "GameActivity";
    /**
     * The same key goes into CONFIG as Platform_GASecretKey, and ExampleMain hands it to the
     * replacement server.
     */
    static final String GA_SECRET_KEY = "example-secret";

    /** The online config the game fetched from its back end. */
    static final String CONFIG = "{\"Platform_BannerAdMasterSwitch\":\"on\","
            + "\"Platform_BannerAdControl\":[{\"gdt\":{\"ratio\":\"100\",\"maxShowTimes\":\"3\"}}],"
            + "\"Platform_BannerAdConfig\":{\"gdt\":{\"ad_gdt_app_id\":\"1101\",\"ad_gdt_banner_id\":\"9079\"}},"
            + "\"Platform_VideoAdConfig\":{\"mintegral\":{\"ad_mintegral_appid\":\"92762\",\"ad_mintegral_appkey\":\"mtg-key\"},"
            + "\"oneway\":{\"ad_oneway_publish_id\":\"ow-publish\"},\"toutiao\":{\"ad_toutiao_appid\":\"5001\"}},"
            + "\"ga_onoff\":\"on\",\"Platform_GAGameKey\":\"example-game\",\"Platform_GASecretKey\":\"" + GA_SECRET_KEY + "\"}";

    /**
     * Null until onCreate assigns it; the runnable posted in onResume reads it.
     */
    private BannerAdapter banner;

    /**
     * The two-argument onResult reports a banner that was shown, and the three-argument one
     * reports a banner that was not shown, with its message.
     */
    private final BannerCallback bannerCallback = new BannerCallback() {
        @Override
        public void onResult(int code, String advertCode) {
            Log.i(TAG, "banner shown: code " + code + " by " + advertCode);
            AppsflyerTracker.trackEvent(GameActivity.this, "ad_show", advertCode, "success");
        }

        @Override
        public void onResult(int code, String message, String advertCode) {
            Log.i(TAG, "banner not shown: code " + code + " " + message + " by " + advertCode);
            AppsflyerTracker.trackEvent(GameActivity.this, "ad_show", advertCode, "failed");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before the reporters' init below, which falls back to it when the manifest
        // has no "ChannelCode" meta-data.
        ConfigManager.channelCode = "example-channel";
        try {
            // A CONFIG that does not parse ends onCreate with an IllegalStateException instead of
            // running without a config.
            ConfigManager.getInstance().setOnlineConfig(new JSONObject(CONFIG));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        AdvertAdapterFactory.getInstance().init(this);
        Log.i(TAG, "banner adapters: " + AdvertAdapterFactory.getInstance().getAdapters(AdvertType.Banner).keySet());
        // Adapters are keyed by lowercased advert code, and the banner config names only "gdt", so
        // that is the adapter fetched and cast here.
        banner = (BannerAdapter) AdvertAdapterFactory.getInstance().getAdapters(AdvertType.Banner).get("gdt");
        banner.validateAdsAdapter(this);
        banner.onCreate(this);

        MintegralAdapter.getInstance().initSdk(this);
        OnewayAdapter.getInstance().initSdk(this);
        Log.i(TAG, "Toutiao manager: " + ToutiaoManager.getAdManager(this));

        // Both reporters start after the config is in place, and recordStart must follow the Yodo1
        // reporter's init.
        GameAnalyticsReporter.getInstance().init(this);
        Yodo1AnalyticsReporter.getInstance().init(this, "example-app-key");
        Yodo1AnalyticsReporter.getInstance().recordStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner loads through the main looper, so it is shown after that has run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                banner.showBanner(GameActivity.this, bannerCallback);
            }
        });
    }

    /** What the game reports when a level is cleared. */
    public void levelUp(int level) {
        // Both reporters receive this same map, holding one entry, for example level 3 from
        // ExampleMain.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("level", level);
        GameAnalyticsReporter.getInstance().logEvent("level_up", params);
        Yodo1AnalyticsReporter.getInstance().trackEvent("level_up", params);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // SessionManager.sessionId is passed for both id arguments.
        Yodo1AnalyticsReporter.getInstance().trackLaunch(this, SessionManager.sessionId, SessionManager.sessionId, "60");
    }
}
