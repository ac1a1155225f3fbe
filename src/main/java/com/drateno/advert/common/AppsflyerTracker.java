/*
 * Reports an ad event to an Appsflyer plugin, if one is on the classpath, by looking it up through
 * reflection and passing the advert code and result as a string map.
 */
package com.drateno.advert.common;

import android.content.Context;

import com.drateno.utils.log.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 通过Appsflyer上报广告事件
 */
public class AppsflyerTracker {

    public static void trackEvent(Context context, String afEvent, String advertCode, String result) {
        Logger.debug("Yodo1AnalyticsForAppsflyer  AF_Event");
        HashMap<String, String> params = new HashMap();
        params.put("AdvertCode", advertCode);
        params.put("Result", result);

        try {
            // 通过反射调用Appflyer事件
            String clsName = "com.drateno.plugin.dmp.appsflyer.Yodo1AnalyticsForAppsflyer";
            Class<?> clazz = Class.forName(clsName);
            Method method = clazz.getMethod("appflyerEvent", Context.class, String.class, HashMap.class);
            // A new plugin instance is made on each call; any failure, including the class being
            // absent, is only logged at debug level and the event is dropped.
            Object obj = clazz.newInstance();
            method.invoke(obj, context, afEvent, params);

        } catch (Exception e) {
            Logger.debug("Acme 没有引入Appsflyer统计");
        }
    }
}
