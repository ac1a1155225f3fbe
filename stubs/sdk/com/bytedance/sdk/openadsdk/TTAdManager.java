// Stand-in for the Toutiao ad SDK's manager (an ad service, not rebuilt here): each setting is logged.
package com.bytedance.sdk.openadsdk;

import android.util.Log;

public class TTAdManager {

    public TTAdManager setAppId(String appId) {
        return log("setAppId " + appId);
    }

    public TTAdManager setName(String name) {
        return log("setName " + name);
    }

    public TTAdManager isUseTextureView(boolean useTextureView) {
        return log("isUseTextureView " + useTextureView);
    }

    public TTAdManager setDirectDownloadNetworkType(int networkType) {
        return log("setDirectDownloadNetworkType " + networkType);
    }

    private TTAdManager log(String line) {
        Log.i("TTAdManager", line);
        return this;
    }
}
