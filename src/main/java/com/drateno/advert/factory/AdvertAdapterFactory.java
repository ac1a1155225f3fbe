/*
 * Builds and holds ad adapter instances for each ad type, keyed by lowercase network code. init,
 * which runs once, and initSplash, which runs on every call, ask listAdapterNames which codes are
 * switched on and listed in the online control data. loadAdapter then appends each code to a fixed
 * class-name prefix, instantiates the class by reflection and stores the object in that type's
 * map. Codes are read from the online config at that moment, and init does not run again. A config
 * that arrives later therefore adds no adapters for the four types init covers.
 */
package com.drateno.advert.factory;

import android.content.Context;
import android.util.Log;

import com.drateno.advert.AdvertAdapter;
import com.drateno.advert.banner.BannerAdapter;
import com.drateno.advert.common.AdSwitches;
import com.drateno.advert.config.AdControl;
import com.drateno.advert.config.OnlineConfigParser;
import com.drateno.advert.entity.AdvertType;
import com.drateno.advert.interstitial.InterstitialAdapter;
import com.drateno.advert.nativead.NativeAdvertAdapter;
import com.drateno.advert.splash.SplashAdapter;
import com.drateno.advert.video.VideoAdapter;
import com.drateno.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdvertAdapterFactory {
    /**
     * AdvertAdapterFactory 单例实例
     */
    private static AdvertAdapterFactory instance;


    /**
     * 全屏广告实现类交叉
     */
    private Map<String, AdvertAdapter> interstitialAdapters = new HashMap<String, AdvertAdapter>();
    /**
     * 视频广告实现类交叉
     */
    private Map<String, AdvertAdapter> videoAdapters = new HashMap<String, AdvertAdapter>();
    /**
     * 横幅广告实现类交叉
     */
    private Map<String, AdvertAdapter> bannerAdapters = new HashMap<String, AdvertAdapter>();

    /**
     * 开屏广告实现类交叉
     */

    private Map<String, AdvertAdapter> splashAdapters = new HashMap<>();


    /**
     * 原生广告实现类交叉
     */

    private Map<String, AdvertAdapter> nativeAdapters = new HashMap<>();


    /**
     * 标识适配器是否初始化
     */
    private boolean initialized = false;

    private AdvertAdapterFactory() {

    }

    public static AdvertAdapterFactory getInstance() {

        // The first call creates the shared instance, and every later call returns that same
        // object.
        if (instance == null) {
            instance = new AdvertAdapterFactory();
        }
        return instance;
    }

    /**
     * Returns the factory's own map, not a copy, so callers see later additions; a type not
     * matched below yields null.
     */
    public Map<String, AdvertAdapter> getAdapters(AdvertType adType) {

        Map<String, AdvertAdapter> returnAdapters = null;

        if (adType == AdvertType.Interstitial) {
            returnAdapters = this.interstitialAdapters;
        } else if (adType == AdvertType.Video) {
            returnAdapters = this.videoAdapters;
        } else if (adType == AdvertType.Banner) {
            returnAdapters = this.bannerAdapters;
        } else if (adType == AdvertType.Splash) {
            returnAdapters = this.splashAdapters;
        } else if (adType == AdvertType.Native) {
            returnAdapters = this.nativeAdapters;
        }
        return returnAdapters;
    }

    /**
     * 初始化适配器
     */
    public void init(Context context) {

        // The flag is set before loading, so even a partly failed load is never retried; later
        // calls only log.
        if (initialized) {
            Log.i("drateno-games-sdk", "已经初始化广告列表");
            return;
        }
        initialized = true;

        // Splash is absent from this list and is loaded only by initSplash.
        AdapterEntry[] entries = new AdapterEntry[]{
                new AdapterEntry(AdvertType.Interstitial, "com.drateno.advert.interstitial.channel.AdvertAdapter", InterstitialAdapter.class, interstitialAdapters),
                new AdapterEntry(AdvertType.Video, "com.drateno.advert.video.channel.AdvertAdapter", VideoAdapter.class, videoAdapters),
                new AdapterEntry(AdvertType.Banner, "com.drateno.advert.banner.channel.AdvertAdapter", BannerAdapter.class, bannerAdapters),
                new AdapterEntry(AdvertType.Native, "com.drateno.advert.adnative.channel.AdvertAdapter", NativeAdvertAdapter.class, nativeAdapters),
        };


        for (int i = 0; i < entries.length; i++) {
            loadAdapter(context, entries[i]);
        }
    }

    public void initSplash(Context context) {
        // This has no initialized guard, so each call reloads the splash adapters and replaces
        // entries that have the same code.
        loadAdapter(context, new AdapterEntry(AdvertType.Splash, "com.drateno.advert.splash.channel.AdvertAdapter", SplashAdapter.class, splashAdapters));
    }

    /**
     * 加载适配器
     */
    private void loadAdapter(Context context, AdapterEntry entry) {
        // 类名 = 类名前缀 + 在线配置中的广告名称，反射实例化后按广告代码保存
        List<String> adapterNamesList = listAdapterNames(entry);

        for (int i = 0; i < adapterNamesList.size(); i++) {
            try {
                // Example: prefix "com.drateno.advert.banner.channel.AdvertAdapter" plus code "gdt"
                // gives AdvertAdaptergdt in that package. Adapter class names must therefore end
                // in the lowercase code.
                String className = entry.className + adapterNamesList.get(i);

                // An unknown code throws ClassNotFoundException, caught below, so that code is
                // logged and skipped while the rest still load.
                Class<?> adClass = Class.forName(className);
                if (adClass != null) {
                    // asSubclass throws ClassCastException when the class does not extend the
                    // entry's base type, and newInstance needs an accessible no-argument
                    // constructor.
                    Class<?> loadClass = adClass.asSubclass(entry.adapterClass);
                    AdvertAdapter advertAdapter = (AdvertAdapter) loadClass.newInstance();
                    // The key comes from the adapter's own getAdvertCode, not from the config
                    // code, so two classes reporting the same code leave only the last one.
                    entry.adapters.put(advertAdapter.getAdvertCode().toLowerCase(Locale.getDefault()), advertAdapter);
                    Logger.debug("AdvertAdapterFactory --- 实例化广告" + className + ", 地址 = " + advertAdapter);
                }
            } catch (Exception e) {
                Logger.error("未实例化广告" + adapterNamesList.get(i));
            } catch (Error e) {
                Logger.error("未实例化广告" + adapterNamesList.get(i));
            }
        }
    }


    /**
     * 根据广告开关和广告控制，过滤可实例化广告列表
     */
    private List<String> listAdapterNames(AdapterEntry entry) {

        List<AdControl> adControlList = new ArrayList<AdControl>();
        // 全屏广告
        if (entry.adType == AdvertType.Interstitial && AdSwitches.isInterstitialEnabled()) {

            // 广告开关是否开启
            if (AdSwitches.isInterstitialEnabled()) {
                adControlList = OnlineConfigParser.getAdControls(OnlineConfigParser.AdPlatform.Platform_InterstitialAd);
            }
            // 视屏广告
        } else if (entry.adType == AdvertType.Video && AdSwitches.isVideoEnabled()) {

            // 广告开关是否开启
            if (AdSwitches.isVideoEnabled()) {
                adControlList = OnlineConfigParser.getAdControls(OnlineConfigParser.AdPlatform.Platform_VideoAd);
            }
            // 横幅广告
        } else if (entry.adType == AdvertType.Banner && AdSwitches.isBannerEnabled()) {

            // 广告开关是否开启
            if (AdSwitches.isBannerEnabled()) {
                adControlList = OnlineConfigParser.getAdControls(OnlineConfigParser.AdPlatform.Platform_BannerAd);
            }
            // 原生广告
        } else if (entry.adType == AdvertType.Native && AdSwitches.isNativeEnabled()) {

            // 广告开关是否开启
            if (AdSwitches.isNativeEnabled()) {
                adControlList = OnlineConfigParser.getAdControls(OnlineConfigParser.AdPlatform.Platform_NativeAd);
            }

        } else if (entry.adType == AdvertType.Splash && AdSwitches.isSplashEnabled()) {

            // 广告开关是否开启
            if (AdSwitches.isSplashEnabled()) {
                adControlList = OnlineConfigParser.getAdControls(OnlineConfigParser.AdPlatform.Platform_SplashAd);
            }
        }

        // Codes keep control-list order and duplicates are kept; a duplicate simply puts the same
        // key again.
        List<String> adapterNames = new ArrayList<String>();

        for (int i = 0; i < adControlList.size(); i++) {
            adapterNames.add(adControlList.get(i).getAdvertCode());
        }
        return adapterNames;
    }


    /**
     * Bundles what loadAdapter needs for one ad type; adapters refers to one of the factory's own
     * maps, so puts go straight into it.
     */
    private class AdapterEntry {
        /**
         * 广告类型
         */
        public AdvertType adType;
        /**
         * 广告类名前缀
         */
        public String className;
        /**
         * 适配器基类
         */
        public Class<?> adapterClass;
        /**
         * 广告适配器集合
         */
        public Map<String, AdvertAdapter> adapters;

        public AdapterEntry(AdvertType adType, String className, Class<?> adapterClass, Map<String, AdvertAdapter> adapters) {
            this.adType = adType;
            this.className = className;
            this.adapterClass = adapterClass;
            this.adapters = adapters;
        }
    }
}
