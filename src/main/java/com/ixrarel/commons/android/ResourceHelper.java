/*
 * Static helpers that read the device's preferred locale and show a message as a long toast
 * through MessageUtils.
 */
package com.ixrarel.commons.android;

import android.app.Activity;
import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import com.ixrarel.commons.android.support.MessageUtils;

import java.util.Locale;

public class ResourceHelper {

    /**
     * The first locale of the device configuration.
     */
    public static Locale getLocale(Context context) {
        // The configuration lists locales in order of preference, so index 0 is the preferred one.
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }

    public static void showMessage(Activity activity, String message) {
        MessageUtils.show(activity, message);
    }
}
