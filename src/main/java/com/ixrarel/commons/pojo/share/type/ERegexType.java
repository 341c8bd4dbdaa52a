/*
 * Named regular expressions for checking input, from digits-only to URLs, with a helper that lists
 * the constant names.
 */
package com.ixrarel.commons.pojo.share.type;

import java.util.ArrayList;
import java.util.List;

public enum ERegexType {

    NUMERIC("^\\d+$"),
    /**
     * Accepts 12, 12. and 12.5 but rejects .5, because at least one digit must come before the
     * dot.
     */
    DECIMAL("^\\d+(\\.\\d*)?$"),
    ALPHA("^[a-zA-Z\\s]+$"),
    ALPHANUMERIC("^[a-zA-Z0-9\\s-]+$"),
    URL("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");

    private final String regex;

    ERegexType(String regex) {
        this.regex = regex;
    }

    public String getRegex() {
        return regex;
    }

    /**
     * Names come out in declaration order, so NUMERIC is first and URL last.
     */
    public static String[] asStringList() {
        List<String> list = new ArrayList<>();
        for (ERegexType eRegexType : ERegexType.values()) {
            list.add(eRegexType.name());
        }
        return list.toArray(new String[0]);
    }

}
