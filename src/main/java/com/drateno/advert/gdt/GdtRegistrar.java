/*
 * Registers the GDT ad SDK's activity and service class names with ComponentRegistry for a given
 * activity, at most once per singleton instance.
 */
package com.drateno.advert.gdt;

import android.app.Activity;

import com.drateno.core.util.ComponentRegistry;

import java.util.Arrays;
import java.util.List;

public class GdtRegistrar {

    private boolean registered = false;
    private static GdtRegistrar instance;

    private GdtRegistrar() {
    }

    /**
     * Lazily creates the single instance on first call, with no locking.
     */
    public static GdtRegistrar getInstance() {
        if (instance == null) {
            instance = new GdtRegistrar();
        }
        return instance;
    }

    public void register(Activity activity) {

        if (registered)
            return;

        List<String> activityList = Arrays.asList(
                "com.qq.e.ads.ADActivity"
        );

        // 注册AndroidManifest中Activity组件
        ComponentRegistry.registerActivities(activity, activityList);

        List<String> serviceList = Arrays.asList(
                "com.qq.e.comm.DownloadService"
        );

        // 注册AndroidManifest中Service组件
        ComponentRegistry.registerServices(activity, serviceList);

        // Set only after both registrations, so any later call returns at once without registering
        // again.
        registered = true;
    }
}
