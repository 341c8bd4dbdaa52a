package com.ixrarel.commons.android.support;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

public class ViewStyler {

    /**
     * Colors a button: the text (or the image of an ImageView) and the background, from color
     * resources. A view without a background drawable gets a plain background color.
     */
    public static void applyTheme(View view, int textColorRes, int backgroundColorRes) {
        Context context = view.getContext();
        int textColor = ResourceUtils.getColor(context, textColorRes);
        int backgroundColor = ResourceUtils.getColor(context, backgroundColorRes);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(textColor);
        }
        if (view.getBackground() != null) {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(backgroundColor));
        } else {
            view.setBackgroundColor(backgroundColor);
        }
    }
}
