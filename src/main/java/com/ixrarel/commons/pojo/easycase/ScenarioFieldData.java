/*
 * Holds the values entered for one scenario field under that field's id.
 */
package com.ixrarel.commons.pojo.easycase;

import java.util.ArrayList;
import java.util.List;

public class ScenarioFieldData {

    private String fieldId;
    /**
     * The list starts empty, so callers can add to getValues at once; setValues replaces it with
     * the given list.
     */
    private List<String> values = new ArrayList<>();

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
