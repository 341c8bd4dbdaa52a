/*
 * App themes; PreferencesUtil.getTheme picks one by its exact stored constant name.
 */
package com.ixrarel.easycaseepc.util;

public enum AppTheme {
    THEME_LIGHT,
    THEME_BIG
}
