/*
 * Supplies a process-wide Toutiao TTAdManager and applies its app id, app name and display
 * settings the first time it is requested. getAdManager creates the manager if needed. It then
 * uses double-checked locking on the class so that configure runs once even with concurrent
 * callers.
 */
package com.drateno.advert.toutiao;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.drateno.advert.config.OnlineConfigParser;
import com.drateno.utils.common.AppUtils;
import com.drateno.utils.log.Logger;

public class ToutiaoManager {

    private static volatile TTAdManager adManager;
    private static volatile boolean configured = false;

    public static TTAdManager getAdManager(Context context) {

        if (adManager == null) {
            adManager = TTAdManagerFactory.getInstance(context);
        }

        if (!configured) {
            synchronized (ToutiaoManager.class) {
                if (!configured) {
                    configure(adManager, context);
                    // Set even when configure returns early for a missing app id, so configuration
                    // is attempted only once per process.
                    configured = true;
                }
            }
        }

        return adManager;
    }

    private static void configure(TTAdManager adManager, Context context) {

        // The app id is looked up under interstitial, then video, then splash settings, stopping
        // at the first non-empty value.
        String appId = OnlineConfigParser.getConfigValue(OnlineConfigParser.AdPlatform.Platform_InterstitialAd, "Toutiao", "ad_toutiao_appid");
        if (TextUtils.isEmpty(appId)) {
            appId = OnlineConfigParser.getConfigValue(OnlineConfigParser.AdPlatform.Platform_VideoAd, "Toutiao", "ad_toutiao_appid");
        }
        if (TextUtils.isEmpty(appId)) {
            appId = OnlineConfigParser.getConfigValue(OnlineConfigParser.AdPlatform.Platform_SplashAd, "Toutiao", "ad_toutiao_appid");
        }
        if (TextUtils.isEmpty(appId)) {
            Logger.error("今日头条 appid 未设置");
            return;
        }

        String appName = AppUtils.getAppName(context);

        adManager
                .setAppId(appId)
                .setName(appName)
                .isUseTextureView(true)
                .setDirectDownloadNetworkType(4);
    }
}
