/*
 * Reads and writes app settings in the default SharedPreferences, where every key is the text of a
 * string resource and the display mode and theme defaults also come from resources. initLanguage
 * stores a supported language once; until then getLanguage falls back to the device language, and
 * clearPreferences removes the stored choice again.
 */
package com.ixrarel.easycaseepc.util;

import com.ixrarel.commons.android.DebugTag;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixrarel.commons.android.ResourceHelper;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.pojo.ScenarioDisplayMode;

import java.util.Locale;

public class PreferencesUtil {
    public static void clearPreferences(Context context) {
        getPreferences(context).edit().clear().apply();
    }

    public static ScenarioDisplayMode getDisplayMode(Context context) {
        // valueOf needs the stored text to equal a ScenarioDisplayMode constant name exactly,
        // otherwise it throws IllegalArgumentException.
        return
                ScenarioDisplayMode.valueOf(
                getPreference(context,
                        R.string.PREF_DISPLAY_MODE,
                        getStringResource(context, R.string.PREF_DISPLAY_MODE_DEFAULT)));
    }

    public static String getLanguage(Context context) {
        String language =  getPreference(context, R.string.PREF_LANGUAGE, null);
        // Falls back without saving, and returns the bare device language, such as pt on a pt-BR
        // device, not a matched code like pt_BR.
        if (language == null)
            return ResourceHelper.getLocale(context).getLanguage();
        return language;
    }

    public static AppTheme getTheme(Context context) {
        return AppTheme.valueOf(getPreference(context, R.string.PREF_THEME,
                getStringResource(context, R.string.PREF_THEME_DEFAULT)
                ));
    }

    public static String getPreference(Context context, int resource, String defaultValue) {
        return getPreferences(context).getString(getStringResource(context, resource), defaultValue);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    private static String getStringResource(Context context, int resource) {
        return context.getString(resource);
    }

    public static String findSupportedLanguage(Context context) {
        Locale locale = ResourceHelper.getLocale(context);

        // Array order decides: on a pt-BR device an entry pt_BR matches the combined form, but a
        // plain pt listed earlier matches first; with no match the result is en.
        for (String isoLang : context.getResources().getStringArray(R.array.select_lang_iso)) {
            if (locale.getLanguage().equals(isoLang) ||
                    (locale.getLanguage() + "_" + locale.getCountry()).equals(isoLang))
                return isoLang;
        }

        return "en";
    }

    public static void initLanguage(Context context) {
        if (getPreference(context, R.string.PREF_LANGUAGE, null) == null) {
            String isoLang = findSupportedLanguage(context);

            Log.d(DebugTag.buildTag(PreferencesUtil.class), "initLang: isoLang: " + isoLang);

            // apply writes asynchronously, and the null check above means an existing choice is
            // never overwritten here.
            getPreferences(context).edit().putString(getStringResource(context, R.string.PREF_LANGUAGE),
                    isoLang).apply();
        }
    }
}
