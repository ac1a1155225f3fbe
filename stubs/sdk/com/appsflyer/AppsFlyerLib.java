// Stand-in for the AppsFlyer SDK (an ad attribution service whose servers can't be had here, not
// rebuilt): it logs each event it is handed.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyerLib", "logEvent " + eventName + " " + eventValues);
    }
}
