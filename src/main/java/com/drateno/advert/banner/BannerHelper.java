package com.drateno.advert.banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Places a banner view in the activity's content frame.
 */
public class BannerHelper {

    /**
     * Attaches view at the place align names (1 left, 2 horizontal centre, 4 right, 8 top,
     * 16 vertical centre, 32 bottom). A view that is already attached is placed anew.
     */
    public static void showView(Activity activity, View view, int align) {
        removeView(activity, view);
        FrameLayout content = activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity(align)));
    }

    public static void removeView(Activity activity, View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    private static int gravity(int align) {
        int gravity = 0;
        if ((align & 1) != 0) gravity |= Gravity.LEFT;
        if ((align & 2) != 0) gravity |= Gravity.CENTER_HORIZONTAL;
        if ((align & 4) != 0) gravity |= Gravity.RIGHT;
        if ((align & 8) != 0) gravity |= Gravity.TOP;
        if ((align & 16) != 0) gravity |= Gravity.CENTER_VERTICAL;
        if ((align & 32) != 0) gravity |= Gravity.BOTTOM;
        return gravity;
    }
}
