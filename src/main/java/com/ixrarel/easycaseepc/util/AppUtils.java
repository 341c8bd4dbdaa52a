/*
 * Static helpers used across the app for localized text lookup, EPC code parsing, themes, list
 * sizing, keyboard and location access, error-shake animation and string resource lookup by name.
 * The methods do not call each other and keep no state other than the log tag, so each can be
 * called on its own. Most need a Context or Activity from the caller and run platform calls
 * directly on it.
 */
package com.ixrarel.easycaseepc.util;

import com.ixrarel.commons.android.DebugTag;
import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixrarel.epc.core.tag.EpcTag;
import com.ixrarel.commons.android.support.MessageUtils;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.MainActivity;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.constants.EUserExt;
import com.ixrarel.epc.decode.TagDecoder;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 *
 * Global utils for app.
 */
public class AppUtils {

    private static final String logTag = DebugTag.buildTag(AppUtils.class);

    /**
     * Picks a translation in three steps: the key for the locale's language alone, then English,
     * then whatever value the map yields first. A null map or locale gives null, and so does an
     * empty map.
     */
    public static String localizedValue(Locale currentLocale, Map<Locale, String> value) {
        if (value != null && currentLocale != null) {
            // Country and variant are dropped, so for fr_CA only a plain "fr" key matches and a
            // key stored as fr_CA is never found here.
            String localizedValue = value.get(new Locale(currentLocale.getLanguage()));
            if (localizedValue == null) {
                localizedValue = value.get(Locale.ENGLISH);
            }
            if (localizedValue == null && value.size() > 0) {
                // Which value counts as first depends on the map's iteration order, so for a
                // HashMap it is not predictable.
                localizedValue = value.values().toArray()[0].toString();
            }
            return localizedValue;
        } else {
            return null;
        }
    }

    /**
     * The return type varies: an EpcTag when decoding succeeds, the original string when the
     * decoder returns null or throws, and null for null or blank input. Callers must test the type
     * of the result.
     */
    public static Object parseEpcCode(String epcCode) {
        if (epcCode != null && !epcCode.trim().isEmpty()) {
            Log.d(logTag, "validateEpcCode: "+epcCode);
            try {
                EpcTag parsedEpcTag = TagDecoder.decode(epcCode);
                if (parsedEpcTag != null)
                    return parsedEpcTag;
            } catch (Exception e) {
                Log.d(logTag, "validateEpcCode: error parsing"+e.getMessage()+" "+e.getClass());
            }
            return epcCode;
        } else
            return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return MessageUtils.isNetworkAvailable(context);
    }

    /**
     * MainActivity gets the no-action-bar variant of each theme, and every theme value other than
     * THEME_BIG falls back to the light theme. As with any setTheme call, it has to run before the
     * activity's views are inflated.
     */
    public static void applyTheme(Activity activity, AppTheme theme) {
        switch (theme) {
            case THEME_BIG:
                activity.setTheme(activity instanceof MainActivity ?R.style.Theme_BigNoActionBar:R.style.Theme_Big);
                break;
            default:
                activity.setTheme(activity instanceof MainActivity ?R.style.Theme_LightNoActionBar:R.style.Theme_Light);
                break;
        }
    }

    public static String getAppName(Context c) {
        return MessageUtils.getAppName(c);
    }

    /**
     * Each row is measured at no wider than the list and at free height. Each row adds 2 px, and
     * one divider is counted between each pair of rows. For example, 3 rows of 40 px with a 1 px
     * divider give 3×42 + 2×1 = 128 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Before the first layout pass getWidth() is 0, so rows are then measured against a zero
        // width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView makes the adapter build a new row for every position, so this
            // costs one inflation per item.
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem != null) {
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight() + 2;
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        Log.d(logTag, "setListViewHeightBasedOnChildren: "+params.height);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static Locale getCurrentLocale(Context context){
        // On API 24 and later the first entry of the locale list is the primary locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return context.getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * The window token comes from the focused view, so nothing happens when no view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static boolean isFakeUser(Map<EUserExt, String> settings) {
        // Only the exact string "true" counts, so a missing key, a null value or "TRUE" all give
        // false.
        return Objects.equals("true",settings.get(EUserExt.FAKE_USER));
    }

    public static boolean isMainThread() {
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    public static boolean isUrnCode(String code) {
        // code must not be null.
        return code.contains("urn:itop:");
    }

    /**
     * Gets the last known location for the current device
     */
    public static Location getLastKnownLocation(Context context) {
        // Returns null unless at least one of the fine and coarse location permissions is granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps_loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network_loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // When both providers have a fix, the one with the smaller accuracy radius is chosen. If
        // that fix is more than 30 minutes old, the other fix is returned instead, without
        // checking its age. For example, GPS at 5 m and network at 50 m pick GPS, but if the GPS
        // fix is 40 minutes old the network fix is returned.
        if (gps_loc != null && network_loc != null) {
            Location finalLoc = gps_loc.getAccuracy() < network_loc.getAccuracy() ? gps_loc : network_loc;

            // Check whether we are more than 1/2 hour location old
            if (finalLoc.getTime() < (new Date().getTime()) - 1000 * 60 * 30) {
                return finalLoc == gps_loc ? network_loc : gps_loc;
            } else {
                return finalLoc;
            }

        } else {
            // If only one provider has a fix, that fix is returned, and if neither has one the
            // result is null.
            return gps_loc == null ? network_loc : gps_loc;
        }
    }

    public static void shakeView(Context context, View view) {
        Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.shake);
        // EditText views skip the one-second fade from the validator red to white, and every view
        // gets the shake.
        if (!(view instanceof EditText)) {
            int colorFrom = ContextCompat.getColor(context, R.color.red_validator_opacity);
            int colorTo = ContextCompat.getColor(context, R.color.white_custom);
            ObjectAnimator objectAnimator = ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(), colorFrom, colorTo);
            objectAnimator.setDuration(1000);
            objectAnimator.start();
        }
        view.startAnimation(shakeAnim);
    }

    public static String getStringByName(Context context, String aString){
        try {
            String name = context.getPackageName();
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws, which
            // ends up as a null result.
            int resId = context.getResources().getIdentifier(aString, "string", name);
            return context.getString(resId);
        } catch (Exception e) {
            return null;
        }
    }


}
