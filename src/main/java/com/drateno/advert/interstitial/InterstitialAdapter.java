/*
 * Base for interstitial adapters; it adds nothing to AdvertAdapter's lifecycle methods.
 */
package com.drateno.advert.interstitial;

import com.drateno.advert.AdvertAdapter;

public abstract class InterstitialAdapter extends AdvertAdapter {
}
