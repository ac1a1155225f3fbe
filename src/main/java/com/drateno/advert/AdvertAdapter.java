package com.drateno.advert;

import android.app.Activity;
import android.app.Application;

/**
 * Base of every ad adapter. The factory keys each instance by its lowercased advert code.
 */
public abstract class AdvertAdapter {

    public abstract String getAdvertCode();

    public abstract void onCreateApplication(Application application);

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);
}
