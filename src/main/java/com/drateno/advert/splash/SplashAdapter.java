/*
 * Base for splash adapters; it adds nothing to AdvertAdapter's lifecycle methods.
 */
package com.drateno.advert.splash;

import com.drateno.advert.AdvertAdapter;

public abstract class SplashAdapter extends AdvertAdapter {
}
