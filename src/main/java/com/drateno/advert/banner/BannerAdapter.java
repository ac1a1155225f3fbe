package com.drateno.advert.banner;

import android.app.Activity;

import com.drateno.advert.AdvertAdapter;

public abstract class BannerAdapter extends AdvertAdapter {

    public abstract void validateAdsAdapter(Activity activity);

    public abstract void showBanner(Activity activity, BannerCallback bannerCallback);

    public abstract void removeBanner(Activity activity);

    public abstract void hideBanner(Activity activity);

    /**
     * align is a bit mask: 1 left, 2 horizontal centre, 4 right, 8 top, 16 vertical centre,
     * 32 bottom.
     */
    public abstract void setBannerAlign(Activity activity, int align);

    public abstract boolean hasLoadBanner();
}
