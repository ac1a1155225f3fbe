/*
 * Wraps a BannerView from the com.qq.e ads library as a BannerAdapter under the code "gdt".
 * onCreate reads the app and banner ids and a refresh interval from config, and builds a banner
 * view only when both ids are non-empty. That view's listener is the only thing that sets
 * isLoaded. showBanner merely attaches a view that has already loaded and reports the outcome
 * through the callback, so onCreate has to run first. removeBanner destroys the view, and only
 * another onCreate builds a new one.
 */
package com.drateno.advert.banner.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.drateno.advert.banner.BannerAdapter;
import com.drateno.advert.banner.BannerCallback;
import com.drateno.advert.banner.BannerHelper;
import com.drateno.advert.config.OnlineConfigParser;
import com.drateno.advert.gdt.AdvertKeys;
import com.drateno.advert.gdt.GdtRegistrar;
import com.drateno.config.ConfigManager;
import com.drateno.utils.log.Logger;

public class AdvertAdaptergdt extends BannerAdapter {

    /**
     * Alignment passed to BannerHelper.showView on each showBanner; setBannerAlign replaces it.
     */
    private int align = 34;
    private BannerView bv;
    private BannerCallback callback;
    /**
     * Interval handed to BannerView.setRefresh in initBanner, so a change made after the view
     * exists has no effect on it.
     */
    private int refreshTime = 15;
    /**
     * Written by the listener callbacks and cleared by removeBanner; showBanner attaches the view
     * only while it is true.
     */
    private boolean isLoaded = false;

    @Override
    public String getAdvertCode() {
        // AdvertAdapterFactory lowercases this value and uses it as the map key for the instance.
        return "gdt";
    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        GdtRegistrar.getInstance().register(activity);
    }


    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {
        // The ids live in static fields of AdvertKeys, and getConfigValue yields an empty string
        // when the entry is missing.
        AdvertKeys.bannerId = OnlineConfigParser.getConfigValue(OnlineConfigParser.AdPlatform.Platform_BannerAd, "gdt", "ad_gdt_banner_id");

        AdvertKeys.appId = OnlineConfigParser.getConfigValue(OnlineConfigParser.AdPlatform.Platform_BannerAd, "gdt", "ad_gdt_app_id");

        String refreshTimeStr = ConfigManager.getInstance().getValue("Platform_AdsRefreshInterval", "15");

        // A value that is not a whole number falls back to 15.
        try {
            refreshTime = Integer.valueOf(refreshTimeStr);
        } catch (NumberFormatException e) {
            refreshTime = 15;
        }
        // If either id is empty, bv stays null and isLoaded stays false, so every later showBanner
        // reports failure.
        if (TextUtils.isEmpty(AdvertKeys.appId) || TextUtils.isEmpty(AdvertKeys.bannerId)) {
            Logger.warn("Gdt  SDKKey  is null");
        } else {
            initBanner(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void showBanner(Activity activity, BannerCallback bannerCallback) {

        this.callback = bannerCallback;
        // Result code 0 with a reason marks failure; 4 is sent only after the view was attached.
        if (TextUtils.isEmpty(AdvertKeys.appId) || TextUtils.isEmpty(AdvertKeys.bannerId)) {
            Logger.warn("Gdt  SDKKey  is null");
            bannerCallback.onResult(0, "SDK_KEY null", this.getAdvertCode());
            return;
        }

        // No load is started here; the method only attaches the view that initBanner already
        // loaded.
        if (isLoaded) {
            Logger.debug("Gdt showBanner ");
            BannerHelper.showView(activity, bv, align);

            bannerCallback.onResult(4, getAdvertCode());
        } else {
            bannerCallback.onResult(0, "onAdFailedToLoad", getAdvertCode());
        }
    }

    @Override
    public void removeBanner(Activity activity) {
        // Clearing the flag and nulling bv lets a later onCreate build a fresh view through
        // initBanner's null check.
        isLoaded = false;
        if (bv != null) {
            BannerHelper.removeView(activity, bv);
            bv.destroy();
            bv = null;
        }
    }

    @Override
    public void hideBanner(Activity activity) {
        Logger.debug("Gdt hideBanner ");
        // Only detaches the view and keeps bv and isLoaded, so a later showBanner re-attaches the
        // same view.
        if (bv != null) {
            BannerHelper.removeView(activity, bv);
        }
    }

    @Override
    public void setBannerAlign(Activity activity, int align) {
        this.align = align;
        Logger.debug("Gdt setBannerAlign");
    }

    @Override
    public boolean hasLoadBanner() {
        return isLoaded;
    }

    /**
     * The null check makes repeated onCreate calls reuse the existing view instead of creating a
     * second one.
     */
    private void initBanner(Activity activity) {
        if (bv == null) {
            bv = new BannerView(activity, ADSize.BANNER, AdvertKeys.appId, AdvertKeys.bannerId);
            bv.setRefresh(refreshTime);

            bv.setADListener(new AbstractBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    Logger.debug("Gdt onNoAD ");
                    isLoaded = false;
                }

                @Override
                public void onADReceiv() {
                    Logger.debug("Gdt onADReceiv ");
                    isLoaded = true;
                }
            });

            // The outcome arrives later through onNoAD or onADReceiv, which set isLoaded.
            bv.loadAD();
        }
    }

}
