/*
 * Each public method checks one kind of component: it looks up every given class name in the app's
 * own package through PackageManager. It collects the names whose lookup throws
 * NameNotFoundException and logs them together as one error. Nothing is thrown or returned, so
 * callers carry on whether or not parts are missing.
 */
package com.drateno.core.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.drateno.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks that the app's AndroidManifest.xml declares the components an ad network needs, and logs
 * an error naming each one that it lacks.
 */
public class ComponentRegistry {

    private static final int ACTIVITY = 0;
    private static final int SERVICE = 1;
    private static final int RECEIVER = 2;

    public static void registerActivities(Activity activity, List<String> classNames) {
        check(activity, classNames, ACTIVITY, "activity");
    }

    public static void registerServices(Activity activity, List<String> classNames) {
        check(activity, classNames, SERVICE, "service");
    }

    public static void registerReceivers(Activity activity, List<String> classNames) {
        check(activity, classNames, RECEIVER, "receiver");
    }

    private static void check(Activity activity, List<String> classNames, int type, String tag) {
        PackageManager pm = activity.getPackageManager();
        List<String> missing = new ArrayList<String>();
        // Each name is paired with the app's package name as it stands, so it has to be the full
        // class name.
        for (String className : classNames) {
            ComponentName component = new ComponentName(activity.getPackageName(), className);
            try {
                if (type == ACTIVITY) {
                    pm.getActivityInfo(component, 0);
                } else if (type == SERVICE) {
                    pm.getServiceInfo(component, 0);
                } else {
                    // Any type other than ACTIVITY or SERVICE is looked up as a receiver.
                    pm.getReceiverInfo(component, 0);
                }
            } catch (PackageManager.NameNotFoundException e) {
                missing.add(className);
            }
        }
        // An empty list, or one where every name is found, logs nothing.
        if (!missing.isEmpty()) {
            // For example, two missing services log one line of the form "lacks the <service>
            // [a.B, c.D]".
            Logger.error("AndroidManifest.xml lacks the <" + tag + "> " + missing);
        }
    }
}
