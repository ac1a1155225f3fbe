/*
 * A process-wide static publish id, empty until something assigns it.
 */
package com.drateno.advert.oneway;

public class PublishIdHolder {
    public static String publishId = "";
}
