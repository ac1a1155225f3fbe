/*
 * A banner result callback with a short form and a long form that adds a message.
 */
package com.drateno.advert.banner;

public interface BannerCallback {

    void onResult(int code, String advertCode);

    void onResult(int code, String message, String advertCode);
}
