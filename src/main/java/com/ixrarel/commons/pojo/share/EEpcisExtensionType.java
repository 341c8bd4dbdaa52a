/*
 * Lists extension kinds; some carry a fixed set of allowed values, and constants declared without
 * arguments get an empty list from the varargs constructor.
 */
package com.ixrarel.commons.pojo.share;

import java.util.Arrays;
import java.util.List;

public enum EEpcisExtensionType {

    CONTAINER_NUMBER,
    CONTAINER_TYPE("OUVERT", "CHAPELLE", "FERME", "COULISSANT", "COMPACTEUR", "VERRE", "AUTRES"),
    CONTAINER_DOOR("BATTANTES", "BASCULANTE"),
    CONTAINER_PERIOD("HYGEA", "AUTRES"),
    CONTAINER_MATTER,
    CONTAINER_FILLING,
    PERSON_NAME,
    PERSON_ID,
    DEFECT_EXPLANATION,
    TEMPERATURE;

    private List<String> values;

    EEpcisExtensionType(String... values) {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
        this.values = Arrays.asList(values);
    }

    public List<String> getValues() {
        return values;
    }
}
