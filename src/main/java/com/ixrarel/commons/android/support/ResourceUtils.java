package com.ixrarel.commons.android.support;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ResourceUtils {

    /**
     * The color value of a color resource.
     */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * A dimension resource in pixels.
     */
    public static float getDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }
}
