// Stand-in for the Mintegral ad SDK (an ad service, not rebuilt here): it logs what it is started with.
package com.mintegral.msdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        Log.i("MIntegralSDK", "init appId=" + configuration.get("appId") + " appKey=" + configuration.get("appKey")
                + " context=" + context.getClass().getName());
    }
}
