/*
 * The kinds of ad; getAdapters takes one of them to pick its adapters.
 */
package com.drateno.advert.entity;

public enum AdvertType {
    Interstitial,
    Video,
    Banner,
    Splash,
    Native,
}
