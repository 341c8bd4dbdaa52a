/*
 * One extra key/value string pair for a scenario push. Both setters return this, so a pair can be
 * built in one chained expression.
 */
package com.ixrarel.commons.pojo.easycase;

public class ScenarioSupData {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public ScenarioSupData setKey(String key) {
        this.key = key;
        return this;
    }

    public String getValue() {
        return value;
    }

    public ScenarioSupData setValue(String value) {
        this.value = value;
        return this;
    }
}
