/*
 * Base for video adapters; it adds nothing to AdvertAdapter's lifecycle methods.
 */
package com.drateno.advert.video;

import com.drateno.advert.AdvertAdapter;

public abstract class VideoAdapter extends AdvertAdapter {
}
