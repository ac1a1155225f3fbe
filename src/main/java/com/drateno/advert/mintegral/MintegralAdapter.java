/*
 * Wraps the Mintegral SDK behind a singleton with two independent one-time steps. register passes
 * its activity, service and receiver class names to ComponentRegistry. initSdk reads an app id and
 * key from online config and starts the SDK on the activity's Application. Each step has its own
 * flag, so either may run first, and neither repeats once it has completed.
 */
package com.drateno.advert.mintegral;

import android.app.Activity;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.drateno.advert.config.OnlineConfigParser;
import com.drateno.core.util.ComponentRegistry;
import com.drateno.utils.log.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MintegralAdapter {

    private boolean registered = false;
    private boolean sdkInitialized = false;
    private static MintegralAdapter instance;

    private MintegralAdapter() {
    }

    public static MintegralAdapter getInstance() {
        if (instance == null) {
            instance = new MintegralAdapter();
        }
        return instance;
    }

    public void register(Activity activity) {

        if (registered)
            return;

        List<String> activityList = Arrays.asList(
                "com.mintegral.msdk.activity.MTGCommonActivity",
                "com.mintegral.msdk.reward.player.MTGRewardVideoActivity",
                "com.mintegral.msdk.mtgjscommon.authority.activity.MTGAuthorityActivity"
        );

        // 注册AndroidManifest中Activity组件
        ComponentRegistry.registerActivities(activity, activityList);

        List<String> serviceList = Arrays.asList(
                "com.mintegral.msdk.shell.MTGService"
        );

        // 注册AndroidManifest中Service组件
        ComponentRegistry.registerServices(activity, serviceList);

        List<String> receiverList = Arrays.asList(
                "com.alphab.receiver.AlphabReceiver",
                "com.mintegral.msdk.click.AppReceiver"
        );

        // 注册AndroidManifest中Receiver组件
        ComponentRegistry.registerReceivers(activity, receiverList);

        // Set only after all three lists are passed on, so a repeated call skips re-registration.
        registered = true;
    }

    /**
     * Mintegral SDK初始化
     */
    public void initSdk(Activity activity) {

        if (sdkInitialized) {
            return;
        }

        String appId = OnlineConfigParser.getConfigValue(OnlineConfigParser.AdPlatform.Platform_VideoAd, "mintegral", "ad_mintegral_appid");
        String appKey = OnlineConfigParser.getConfigValue(OnlineConfigParser.AdPlatform.Platform_VideoAd, "mintegral", "ad_mintegral_appkey");

        // Falls back to interstitial settings only when both video values are empty; if the video
        // config has just one of them, no fallback happens and the check below fails.
        if (TextUtils.isEmpty(appId) && TextUtils.isEmpty(appKey)) {
            appId = OnlineConfigParser.getConfigValue(OnlineConfigParser.AdPlatform.Platform_InterstitialAd, "mintegral", "ad_mintegral_appid");
            appKey = OnlineConfigParser.getConfigValue(OnlineConfigParser.AdPlatform.Platform_InterstitialAd, "mintegral", "ad_mintegral_appkey");
        }

        // Init goes ahead only when both values are present.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Logger.error("Mobvista  key未获取到");
            // sdkInitialized stays false here, so a later call reads the config again and can
            // still succeed.
            return;
        }

        Logger.debug("Mintegral  AppID:  " + appId);
        Logger.debug("Mintegral  AppKey:  " + appKey);

        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // The SDK builds its configuration map from the id and key, and init then consumes that
        // map along with the Application context.
        Map<String, String> map = sdk.getMTGConfigurationMap(appId, appKey);
        sdk.init(map, activity.getApplication());

        sdkInitialized = true;
    }
}
