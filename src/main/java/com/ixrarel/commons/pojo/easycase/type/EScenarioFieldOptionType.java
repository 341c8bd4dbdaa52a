/*
 * Option kinds for a scenario field. Each kind carries a fixed list of allowed strings, and kinds
 * declared without arguments get an empty list.
 */
package com.ixrarel.commons.pojo.easycase.type;

import com.ixrarel.commons.pojo.share.type.ERegexType;

import java.util.Arrays;
import java.util.List;

public enum EScenarioFieldOptionType {

    SELECT_OPTIONS,
    SELECT_OPTIONS_OTHER,
    SCANNING_CONDITION("UNIQUE", "MULTIPLE"),
    MAX_SIZE,
    FORMAT(ERegexType.asStringList()),
    COLOR,
    TEXT_ALIGN("left", "center", "right"),
    NAMESPACE_PREFIX, NAMESPACE_URI;

    private final List<String> values;

    EScenarioFieldOptionType(String... initialValues) {
        // Arrays.asList gives a fixed-size list, so add or remove on the list from getValues
        // throws UnsupportedOperationException.
        this.values = Arrays.asList(initialValues);
    }

    public List<String> getValues() {
        return values;
    }
}
