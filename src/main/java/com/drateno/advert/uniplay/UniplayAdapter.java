/*
 * Registers the Uniplay SDK's activity, service and receiver class names with ComponentRegistry,
 * using a singleton and a flag so the registration runs once.
 */
package com.drateno.advert.uniplay;

import android.app.Activity;

import com.drateno.core.util.ComponentRegistry;

import java.util.Arrays;
import java.util.List;

public class UniplayAdapter {

    private boolean registered = false;
    private static UniplayAdapter instance;

    private UniplayAdapter() {
    }

    /**
     * The private constructor leaves this lazy getter, which does no locking, as the only way to
     * obtain an instance.
     */
    public static UniplayAdapter getInstance() {
        if (instance == null) {
            instance = new UniplayAdapter();
        }
        return instance;
    }

    public void register(Activity activity) {

        if (registered)
            return;

        List<String> activityList = Arrays.asList(
                "com.uniplay.adsdk.AdActivity",
                "com.uniplay.adsdk.InterstitialAdActivity"
        );

        // 注册AndroidManifest中Activity组件
        ComponentRegistry.registerActivities(activity, activityList);

        List<String> serviceList = Arrays.asList(
                "com.uniplay.adsdk.DownloadService"
        );

        // 注册AndroidManifest中Service组件
        ComponentRegistry.registerServices(activity, serviceList);

        List<String> receiverList = Arrays.asList(
                "com.uniplay.adsdk.PackageReceiver"
        );

        // 注册AndroidManifest中Receiver组件
        ComponentRegistry.registerReceivers(activity, receiverList);

        // Set only after activities, services and receivers have all been passed on, so later
        // calls return immediately.
        registered = true;
    }
}
