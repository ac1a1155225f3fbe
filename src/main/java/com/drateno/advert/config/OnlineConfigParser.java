/*
 * Reads per-platform ad settings from the JSON object returned by ConfigManager.getOnlineConfig.
 * Each getter picks a top-level key by the AdPlatform value, falls back to a default when the
 * config or the key is missing, and logs what it returns. getConfigValue parses a nested JSON
 * string keyed by network code to fetch one setting. getAdControls turns a JSON array string into
 * AdControl entries. Both catch JSONException and return what they have gathered so far. Nothing
 * is cached, so each call reads the current online config again.
 */
package com.drateno.advert.config;

import com.drateno.config.ConfigManager;
import com.drateno.utils.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigParser {
    /**
     * 视频广告控制key
     */
    private static String videoAdControlKey = "Platform_VideoAdControl";
    /**
     * 视频广告配置key
     */
    private static String videoAdConfigKey = "Platform_VideoAdConfig";
    /**
     * 视频广告配置开关key
     */
    private static String videoMasterSwitchKey = "Platform_VideoAdMasterSwitch";
    /**
     * 全屏广告开关key
     */
    private static String interstitialMasterSwitchKey = "Platform_InterstitialAdMasterSwitch";
    /**
     * 全屏广告控制key
     */
    private static String interstitialAdControlKey = "Platform_InterstitialAdControl";
    /**
     * 全屏广告配置key
     */
    private static String interstitialAdConfigKey = "Platform_InterstitialAdConfig";
    /**
     * 全屏广告间隔key
     */
    private static String interstitialIntervalKey = "Platform_InterstitialAdInterval";
    /**
     * 横幅广播开关key
     */
    private static String bannerMasterSwitchKey = "Platform_BannerAdMasterSwitch";
    /**
     * 横幅广播控制key
     */
    private static String bannerAdControlKey = "Platform_BannerAdControl";
    /**
     * 横幅广播配置key
     */
    private static String bannerAdConfigKey = "Platform_BannerAdConfig";
    /**
     * 横幅广播转换周期key
     */
    private static String bannerSwitchingCycleKey = "Platform_BannerAdSwitchingCycle";

    /**
     * 原生广告开关key
     */
    private static String nativeMasterSwitchKey = "Platform_NativeAdMasterSwitch";
    /**
     * 原生广告控制key
     */
    private static String nativeAdControlKey = "Platform_NativeAdControl";
    /**
     * 原生广告配置key
     */
    private static String nativeAdConfigKey = "Platform_NativeAdConfig";

    /**
     * 开屏广告开关key
     */
    private static String splashMasterSwitchKey = "Platform_SplashAdMasterSwitch";
    /**
     * 开屏广告控制key
     */
    private static String splashAdControlKey = "Platform_SplashAdControl";
    /**
     * 开屏广告配置key
     */
    private static String splashAdConfigKey = "Platform_SplashAdConfig";

    /**
     * 广告展示最大次数key
     */
    private static String maxShowTimesKey = "maxShowTimes";
    /**
     * 广告比例key
     */
    private static String ratioKey = "ratio";

    /**
     * 广告平台
     */
    public enum AdPlatform {
        Platform_InterstitialAd,
        Platform_VideoAd,
        Platform_BannerAd,
        Platform_NativeAd,
        Platform_SplashAd,
    }


    /**
     * Only the interstitial platform has an interval key, so every other platform gets "0";
     * optString returns a JSON number 30 as "30".
     */
    public static String getInterstitialInterval(AdPlatform adPlatform) {
        String interval = "0";
        JSONObject onlineConfig = ConfigManager.getInstance().getOnlineConfig();

        if (adPlatform == AdPlatform.Platform_InterstitialAd) {
            // isNull is true both for an absent key and for JSON null, so either case keeps the
            // default.
            if (onlineConfig != null && !onlineConfig.isNull(interstitialIntervalKey)) {
                interval = onlineConfig.optString(interstitialIntervalKey);
            }
        }

        Logger.debug("Yodo1OnlineConfig " + adPlatform + "  时间间隔 ： " + interval);
        return interval;
    }

    /**
     * Only Platform_BannerAd reads a value; any other platform gets the default "30".
     */
    public static String getBannerSwitchingCycle(AdPlatform adPlatform) {
        String switchingCycle = "30";
        JSONObject onlineConfig = ConfigManager.getInstance().getOnlineConfig();
        if (adPlatform == AdPlatform.Platform_BannerAd) {
            if (onlineConfig != null && !onlineConfig.isNull(bannerSwitchingCycleKey)) {
                switchingCycle = onlineConfig.optString(bannerSwitchingCycleKey);
            }
        }

        Logger.debug("Yodo1OnlineConfig " + adPlatform + "  循环时间 ： " + switchingCycle);
        return switchingCycle;

    }

    /**
     * 获取广告主开关数据
     */
    public static String getMasterSwitch(AdPlatform adPlatform) {
        // The stored string is returned unchanged, with no case folding or check of its content;
        // the default is "off".
        String adMasterSwitch = "off";
        JSONObject onlineConfig = ConfigManager.getInstance().getOnlineConfig();
        if (adPlatform == AdPlatform.Platform_InterstitialAd) {
            if (onlineConfig != null && !onlineConfig.isNull(interstitialMasterSwitchKey)) {
                adMasterSwitch = onlineConfig.optString(interstitialMasterSwitchKey);
            }
        } else if (adPlatform == AdPlatform.Platform_BannerAd) {
            if (onlineConfig != null && !onlineConfig.isNull(bannerMasterSwitchKey)) {
                adMasterSwitch = onlineConfig.optString(bannerMasterSwitchKey);
            }
        } else if (adPlatform == AdPlatform.Platform_VideoAd) {
            if (onlineConfig != null && !onlineConfig.isNull(videoMasterSwitchKey)) {
                adMasterSwitch = onlineConfig.optString(videoMasterSwitchKey);
            }

        } else if (adPlatform == AdPlatform.Platform_SplashAd) {
            if (onlineConfig != null && !onlineConfig.isNull(splashMasterSwitchKey)) {
                adMasterSwitch = onlineConfig.optString(splashMasterSwitchKey);
            }

        } else if (adPlatform == AdPlatform.Platform_NativeAd) {
            if (onlineConfig != null && !onlineConfig.isNull(nativeMasterSwitchKey)) {
                adMasterSwitch = onlineConfig.optString(nativeMasterSwitchKey);
            }
        }
        Logger.debug("Yodo1OnlineConfig " + adPlatform + "  开关 ： " + adMasterSwitch);
        return adMasterSwitch;
    }

    /**
     * 获取广告自定义Key
     *
     * @param adPlatform
     * @param advertCode
     * @param key
     * @return key's value
     */
    public static String getConfigValue(AdPlatform adPlatform, String advertCode, String key) {
        // Stays empty when the config, the platform entry, the network entry or the key is
        // missing, and also when parsing fails.
        String value = "";
        try {

            JSONObject onlineConfig = ConfigManager.getInstance().getOnlineConfig();
            JSONObject obj_control = null;
            if (onlineConfig != null) {
                Logger.debug("keyConfig==" + onlineConfig.toString());

                // optString gives the text of the entry even when it is an embedded object, so
                // both a nested object and a string holding JSON parse here; malformed text throws
                // and is caught below.
                JSONObject keyConfig = null;
                if (adPlatform == AdPlatform.Platform_InterstitialAd) {
                    if (!onlineConfig.isNull(interstitialAdConfigKey)) {
                        keyConfig = new JSONObject(onlineConfig.optString(interstitialAdConfigKey));
                    }
                } else if (adPlatform == AdPlatform.Platform_BannerAd) {
                    if (!onlineConfig.isNull(bannerAdConfigKey)) {
                        keyConfig = new JSONObject(onlineConfig.optString(bannerAdConfigKey));
                    }
                } else if (adPlatform == AdPlatform.Platform_VideoAd) {
                    if (!onlineConfig.isNull(videoAdConfigKey)) {
                        keyConfig = new JSONObject(onlineConfig.optString(videoAdConfigKey));
                    }
                } else if (adPlatform == AdPlatform.Platform_SplashAd) {
                    if (!onlineConfig.isNull(splashAdConfigKey)) {
                        keyConfig = new JSONObject(onlineConfig.optString(splashAdConfigKey));
                    }
                } else if (adPlatform == AdPlatform.Platform_NativeAd) {
                    if (!onlineConfig.isNull(nativeAdConfigKey)) {
                        keyConfig = new JSONObject(onlineConfig.optString(nativeAdConfigKey));
                    }
                }
                if (keyConfig != null) {
                    // The exact code is tried first, then its lowercase form, so code "GDT"
                    // matches a key "GDT" or "gdt", but code "gdt" does not match "Gdt".
                    if (!keyConfig.isNull(advertCode)) {
                        // optJSONObject returns null unless the value is a real nested object, so
                        // at this level a string holding JSON yields an empty value.
                        obj_control = keyConfig.optJSONObject(advertCode);
                    } else if (!keyConfig.isNull(advertCode.toLowerCase())) {
                        obj_control = keyConfig.optJSONObject(advertCode.toLowerCase());
                    }


                    if (obj_control != null && !obj_control.isNull(key)) {
                        value = obj_control.optString(key);
                    } else {
                        value = "";
                    }
                }

            }

            // Every lookup is logged with its key and result, including empty results.
            Logger.debug("Yodo1OnlineConfig " + adPlatform + "  key ： " + key + "   " + value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * 获取广告控制数据
     *
     * @param adPlatform
     * @return list controls
     */
    public static List<AdControl> getAdControls(AdPlatform adPlatform) {
        // Returned even on error, holding the entries parsed before the failure.
        List<AdControl> list = new ArrayList<AdControl>();
        try {
            JSONObject onlineConfig = ConfigManager.getInstance().getOnlineConfig();
            if (onlineConfig != null) {
                JSONArray adControls = null;
                if (adPlatform == AdPlatform.Platform_InterstitialAd) {
                    if (!onlineConfig.isNull(interstitialAdControlKey)) {
                        // The control entry is parsed from its text, so it may be an array or a
                        // string holding one; other text throws and leaves the list empty.
                        adControls = new JSONArray(onlineConfig.optString(interstitialAdControlKey));
                        Logger.debug("InterstitialAdControl : " + adControls.toString());
                    }
                } else if (adPlatform == AdPlatform.Platform_BannerAd) {
                    if (!onlineConfig.isNull(bannerAdControlKey)) {
                        adControls = new JSONArray(onlineConfig.optString(bannerAdControlKey));
                        Logger.debug("BannerAdControl : " + adControls.toString());
                    }
                } else if (adPlatform == AdPlatform.Platform_VideoAd) {
                    if (!onlineConfig.isNull(videoAdControlKey)) {
                        adControls = new JSONArray(onlineConfig.optString(videoAdControlKey));
                        Logger.debug("VideoAdControl : " + adControls.toString());
                    }
                } else if (adPlatform == AdPlatform.Platform_SplashAd) {
                    if (!onlineConfig.isNull(splashAdControlKey)) {
                        adControls = new JSONArray(onlineConfig.optString(splashAdControlKey));
                        Logger.debug("SplashAdControl : " + adControls.toString());
                    }
                } else if (adPlatform == AdPlatform.Platform_NativeAd) {
                    if (!onlineConfig.isNull(nativeAdControlKey)) {
                        adControls = new JSONArray(onlineConfig.optString(nativeAdControlKey));
                        Logger.debug("NativeAdControl : " + adControls.toString());
                    }
                }

                if (adControls != null) {
                    for (int i = 0; i < adControls.length(); i++) {
                        // Each element is parsed again from its text, so an element that is not an
                        // object throws and stops the loop, keeping only the entries already
                        // added.
                        JSONObject object = new JSONObject(adControls.get(i).toString());
                        // One element can hold several network codes, and each key becomes its own
                        // AdControl; for example [{"gdt":{"ratio":"50"}}] yields one entry with
                        // code "gdt" and ratio "50".
                        Iterator<String> it = object.keys();
                        while (it.hasNext()) {
                            AdControl adControl = new AdControl();
                            String key = it.next();
                            // This value is also parsed through its text, so it may be a nested
                            // object or a string holding JSON.
                            JSONObject obj_advertCode = new JSONObject(object.optString(key));
                            Logger.debug("obj_advertCode : " + obj_advertCode.toString());

                            // ratio and maxShowTimes stay null when they are absent, and no
                            // numeric check is made.
                            if (!obj_advertCode.isNull(ratioKey)) {
                                adControl.setRatio(obj_advertCode.optString(ratioKey));
                            }
                            if (!obj_advertCode.isNull(maxShowTimesKey)) {
                                adControl.setMaxShowTimes(obj_advertCode.optString(maxShowTimesKey));
                            }
                            // The code is lowercased here because AdvertAdapterFactory appends it
                            // directly to an adapter class-name prefix.
                            adControl.setAdvertCode(key.toLowerCase());
                            list.add(adControl);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("Yodo1OnlineConfig " + adPlatform + "Control   ：" + list.toString());
        return list;
    }


}
