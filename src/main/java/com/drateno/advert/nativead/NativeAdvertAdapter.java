/*
 * Declares what a native-ad network adapter adds to AdvertAdapter: validation, loading with a
 * callback, showing at a position and size, and a loaded check.
 */
package com.drateno.advert.nativead;

import android.app.Activity;

import com.drateno.advert.AdvertAdapter;

public abstract class NativeAdvertAdapter extends AdvertAdapter {

    public abstract void validateAdapter(Activity activity);

    public abstract void loadNative(Activity activity, NativeLoadCallback nativeLoadCallback);

    /**
     * Parameters come in the order y, height, width, x, and callers must pass them in that order.
     */
    public abstract void showNative(Activity activity, float y, float height, float width, float x, NativeCallback nativeCallback);

    public abstract boolean hasLoadNative(Activity activity);

}
