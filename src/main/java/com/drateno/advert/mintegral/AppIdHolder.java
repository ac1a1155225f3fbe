/*
 * Holds one process-wide, mutable app id string that starts empty.
 */
package com.drateno.advert.mintegral;

public class AppIdHolder {
    public static String appId = "";
}
