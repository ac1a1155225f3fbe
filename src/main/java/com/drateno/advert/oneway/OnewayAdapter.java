/*
 * Configures the Oneway SDK with a publish id taken from online config and registers its ad
 * activity with ComponentRegistry. Each step is guarded by its own flag, so it runs successfully
 * at most once.
 */
package com.drateno.advert.oneway;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.advert.config.OnlineConfigParser;
import com.drateno.core.util.ComponentRegistry;
import com.drateno.utils.log.Logger;

import java.util.Arrays;
import java.util.List;

import mobi.oneway.sdk.OnewaySdk;

public class OnewayAdapter {

    private boolean initialized = false;
    private boolean registered = false;
    private static OnewayAdapter instance;

    public static OnewayAdapter getInstance() {
        if (instance == null) {
            instance = new OnewayAdapter();
        }
        return instance;
    }

    public void initSdk(Activity activity) {

        if (initialized) {
            return;
        }

        // The id is kept in the shared static PublishIdHolder.publishId; video settings are tried
        // first, then interstitial ones.
        PublishIdHolder.publishId = OnlineConfigParser.getConfigValue(OnlineConfigParser.AdPlatform.Platform_VideoAd, "Oneway", "ad_oneway_publish_id");
        if (TextUtils.isEmpty(PublishIdHolder.publishId)) {
            PublishIdHolder.publishId = OnlineConfigParser.getConfigValue(OnlineConfigParser.AdPlatform.Platform_InterstitialAd, "Oneway", "ad_oneway_publish_id");
        }
        
        if (TextUtils.isEmpty(PublishIdHolder.publishId)) {
            Logger.error("AdvertAdapterOneway, video PUBLISH_ID is null");
            // initialized remains false, so a later call retries the lookup; the empty value stays
            // in PublishIdHolder meanwhile.
            return;
        }

        OnewaySdk.configure(activity, PublishIdHolder.publishId);

        initialized = true;
    }

    public void register(Activity activity) {

        if (registered)
            return;

        List<String> activityList = Arrays.asList(
                "mobi.oneway.sdk.AdShowActivity"
        );

        // 注册AndroidManifest中Activity组件
        ComponentRegistry.registerActivities(activity, activityList);

        registered = true;
    }
}
