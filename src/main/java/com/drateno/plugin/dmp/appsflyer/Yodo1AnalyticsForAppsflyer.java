package com.drateno.plugin.dmp.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;

/**
 * The Appsflyer plugin that AppsflyerTracker looks up by name: it hands each ad event and its
 * params to the AppsFlyer SDK.
 */
public class Yodo1AnalyticsForAppsflyer {

    public Yodo1AnalyticsForAppsflyer() {
    }

    @SuppressWarnings("unchecked")
    public void appflyerEvent(Context context, String eventName, HashMap params) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, params);
    }
}
