// Stand-in for the GDT ad SDK's BannerView (an ad service, not rebuilt here): a plain solid
// placeholder of banner size that "loads" when both ids are given, and fails when one is empty.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.qq.e.comm.util.AdError;

public class BannerView extends View {

    private final String appId;
    private final String posId;
    private int refreshSeconds;
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
        setBackgroundColor(Color.rgb(255, 193, 7));
    }

    public void setRefresh(int seconds) {
        this.refreshSeconds = seconds;
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        Log.i("BannerView", "loadAD appId=" + appId + " posId=" + posId + " refresh=" + refreshSeconds + "s");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                // Success in this stub depends only on both ids being non-empty, with no network
                // request, unlike the real GDT SDK, which fetches an ad and can fail for other
                // reasons.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError("appId or posId is empty"));
                } else {
                    listener.onADReceiv();
                }
            }
        });
    }

    public void destroy() {
        Log.i("BannerView", "destroy posId=" + posId);
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
                resolveSize((int) (50 * density), heightMeasureSpec));
    }
}
