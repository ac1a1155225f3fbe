/*
 * Reads network, subscriber and device details and the screen size class from system services. The
 * identifier getters catch RuntimeException, so a refused permission or a missing service yields
 * "" rather than an error.
 */
package com.drateno.utils.common;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    /**
     * The active network's type name ("WIFI", "MOBILE", ...), or "NONE" with no connection.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service there is no info, which also yields "NONE".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    /**
     * The subscriber id, or "" when the system withholds it.
     */
    public static String getImsi(Context context) {
        try {
            String imsi = telephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The device's IMEI, or "" when the system withholds it.
     */
    public static String getImei(Context context) {
        try {
            String imei = telephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static boolean isTablet(Context context) {
        // Compares only the size bits of screenLayout: large and xlarge screens count as tablets,
        // small and normal screens do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Can return null; the callers' getSubscriberId or getDeviceId then throws a
     * NullPointerException, which their catch turns into "".
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
