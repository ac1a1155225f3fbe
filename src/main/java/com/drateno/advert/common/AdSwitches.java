/*
 * Reads ad-related switches and intervals from online configuration and from ConfigManager,
 * turning raw strings into booleans and millisecond values for callers. Each per-format switch
 * asks OnlineConfigParser for that platform's master switch. Each interval getter parses a value
 * in seconds and scales it by 1000, falling back to a fixed default when the value is missing or
 * cannot be parsed. The two ConfigManager switches default to "off" when no value is stored.
 */
package com.drateno.advert.common;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.advert.config.OnlineConfigParser;
import com.drateno.config.ConfigManager;
import com.drateno.utils.log.Logger;

import java.util.Locale;

public class AdSwitches {

    /**
     * Keys looked up in ConfigManager by isEnabledOutsideChina and isRequestPermissionEnabled.
     */
    private static String adSwitchInChineseKey = "Platform_AdSwitchInChinese";
    private static String requestPermissionKey = "Platform_RequestPermisson";

    public static boolean isSplashEnabled() {
        String masterSwitch = OnlineConfigParser.getMasterSwitch(OnlineConfigParser.AdPlatform.Platform_SplashAd);
        Logger.info("Yodo1Advert, 获取开屏开关： "+masterSwitch);
        // A switch counts as on only when its value, trimmed and lower-cased, equals "on": " On "
        // gives true, while null, empty or "yes" give false. The four switch methods below use the
        // same rule.
        return (!TextUtils.isEmpty(masterSwitch) && "on".equals(masterSwitch.trim().toLowerCase(Locale.getDefault())));
    }

    public static boolean isNativeEnabled() {
        String masterSwitch = OnlineConfigParser.getMasterSwitch(OnlineConfigParser.AdPlatform.Platform_NativeAd);
        Logger.info("Yodo1Advert, 获取Native开关： "+masterSwitch);
        return (!TextUtils.isEmpty(masterSwitch) && "on".equals(masterSwitch.trim().toLowerCase(Locale.getDefault())));
    }

    public static boolean isInterstitialEnabled() {
        String masterSwitch = OnlineConfigParser.getMasterSwitch(OnlineConfigParser.AdPlatform.Platform_InterstitialAd);
        return (!TextUtils.isEmpty(masterSwitch) && "on".equals(masterSwitch.trim().toLowerCase(Locale.getDefault())));
    }

    public static boolean isVideoEnabled() {
        String masterSwitch = OnlineConfigParser.getMasterSwitch(OnlineConfigParser.AdPlatform.Platform_VideoAd);
        return (!TextUtils.isEmpty(masterSwitch) && "on".equals(masterSwitch.trim().toLowerCase(Locale.getDefault())));
    }

    public static boolean isBannerEnabled() {
        String masterSwitch = OnlineConfigParser.getMasterSwitch(OnlineConfigParser.AdPlatform.Platform_BannerAd);
        return (!TextUtils.isEmpty(masterSwitch) && "on".equals(masterSwitch.trim().toLowerCase(Locale.getDefault())));
    }

    /**
     * 获取插屏广告播放间隔(配置单位为秒，返回毫秒)
     */
    public static long getInterstitialIntervalMs() {
        String confValue = OnlineConfigParser.getInterstitialInterval(OnlineConfigParser.AdPlatform.Platform_InterstitialAd);
        if (!TextUtils.isEmpty(confValue)) {
            try {
                // Long.parseLong does not trim, so "30" gives 30000 but "30 " or "2.5" throw and
                // fall through to the 0 return; negative values such as "-5" parse and give -5000.
                long interval = Long.parseLong(confValue);
                return interval * 1000L;
            } catch (NumberFormatException e) {
                Logger.error("YOnlineConfigUtils, 获取插屏间隔失败 >>> 类型转换失败，请检查后台填写是否有错");
                e.printStackTrace();
            }
        }

        // 0 is returned both when the setting is empty and when it fails to parse.
        return 0L;
    }

    /**
     * 获取原生广告播放间隔(配置单位为秒，返回毫秒)
     */
    public static long getNativeIntervalMs() {
        // Reads through the same getInterstitialInterval lookup as interstitials, but keyed by the
        // native platform.
        String confValue = OnlineConfigParser.getInterstitialInterval(OnlineConfigParser.AdPlatform.Platform_NativeAd);
        if (!TextUtils.isEmpty(confValue)) {
            try {
                long interval = Long.parseLong(confValue);
                return interval * 1000L;
            } catch (NumberFormatException e) {
                Logger.error("YOnlineConfigUtils, 获取插屏间隔失败 >>> 类型转换失败，请检查后台填写是否有错");
                e.printStackTrace();
            }
        }

        return 0L;
    }

    /**
     * 获取横幅广告刷新间隔(配置单位为秒，返回毫秒)
     */
    public static long getBannerIntervalMs() {
        String confValue = OnlineConfigParser.getBannerSwitchingCycle(OnlineConfigParser.AdPlatform.Platform_BannerAd);
        if (!TextUtils.isEmpty(confValue)) {
            try {
                long interval = Long.parseLong(confValue);
                return interval * 1000L;
            } catch (NumberFormatException e) {
                Logger.error("YOnlineConfigUtils, 获取插屏间隔失败 >>> 类型转换失败，请检查后台填写是否有错");
                e.printStackTrace();
            }
        }

        // Unlike the other two interval getters, a missing or bad value yields 30 seconds rather
        // than 0.
        return 30000L; // 默认30s
    }

    public static boolean isEnabledOutsideChina(Activity activity) {
        String adSwitchInChinese = ConfigManager.getInstance().getValue(adSwitchInChineseKey, "off");
        // True only when the stored switch is "on" and the activity's current locale country is
        // not "CN"; with the default "off", the short-circuit means the country is never checked.
        return !TextUtils.isEmpty(adSwitchInChinese) && "on".equals(adSwitchInChinese.trim().toLowerCase(Locale.getDefault()))
                &&
                !activity.getResources().getConfiguration().locale.getCountry().equals("CN");
    }

    public static boolean isRequestPermissionEnabled() {
        String requestPermission = ConfigManager.getInstance().getValue(requestPermissionKey, "off");
        Logger.error("权限请求开关 ： " + requestPermission);
        return !TextUtils.isEmpty(requestPermission) && "on".equals(requestPermission.trim().toLowerCase(Locale.getDefault()));
    }
}
