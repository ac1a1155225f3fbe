package com.drateno.advert.gdt;

public class AdvertKeys {
    /**
     * Static and process-wide, read from the "gdt" entry of the banner config.
     */
    public static String appId = "";
    public static String bannerId = "";
}
