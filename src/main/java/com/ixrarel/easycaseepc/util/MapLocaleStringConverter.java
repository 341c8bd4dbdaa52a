/*
 * ObjectBox property converter that stores a Locale-to-String map as a JSON string and parses it
 * back with Gson, creating a new Gson instance on each call.
 */
package com.ixrarel.easycaseepc.util;

import com.ixrarel.commons.android.DebugTag;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrarel.easycaseepc.constants.AppConstants;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

public class MapLocaleStringConverter implements PropertyConverter<Map<Locale, String>,
        String> {
    private static final String TAG = DebugTag.buildTag(MapLocaleStringConverter.class);

    @Override
    public Map<Locale, String> convertToEntityProperty(String databaseValue) {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson rebuilds Locale
        // keys rather than plain strings.
        Type type = new TypeToken<Map<Locale, String>>() {
        }.getType();
        return new Gson().fromJson(databaseValue, type);
    }

    @Override
    public String convertToDatabaseValue(Map<Locale, String> entityProperty) {
        return new Gson().toJson(entityProperty);
    }
}
