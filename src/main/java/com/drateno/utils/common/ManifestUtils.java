/*
 * Reads one value from the application's meta-data in its manifest.
 */
package com.drateno.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtils {

    /**
     * The application's meta-data value for key as a string, or "" when it is absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf also turns meta-data that is not a string into text, for example
                // an integer 5 into "5".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only printed; the method goes on to return "".
            e.printStackTrace();
        }
        return "";
    }
}
