/*
 * A read-only description of one field in a scenario step, held in ScenarioStepPojo.fields: labels
 * by locale, order, type, the epcisData mapping with epcisDataKey, five boolean flags and its
 * options. The class has only getters, so its values come from whatever fills the fields directly.
 */
package com.ixrarel.commons.pojo.easycase;

import com.ixrarel.commons.pojo.easycase.type.EScenarioEpcisMapping;
import com.ixrarel.commons.pojo.easycase.type.EScenarioFieldType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScenarioFieldPojo {

    private String id;
    private Map<Locale, String> label;
    private int order;
    private boolean required;
    /**
     * Types listed in AppConstants.SCANNING_FIELD_TYPES are the ones that receive codes from the
     * readers.
     */
    private EScenarioFieldType type;
    private EScenarioEpcisMapping epcisData;
    private String epcisDataKey;
    private boolean duplicated;
    private boolean hidden;
    private boolean readOnly;
    private boolean excludeAutocomplete;
    /**
     * The list starts empty, so a field given no options returns an empty list rather than null.
     */
    private List<ScenarioFieldOptionPojo> options = new ArrayList<>();

    public String getId() {
        return id;
    }

    public Map<Locale, String> getLabel() {
        return label;
    }

    public int getOrder() {
        return order;
    }

    public boolean isRequired() {
        return required;
    }

    public EScenarioFieldType getType() {
        return type;
    }

    public EScenarioEpcisMapping getEpcisData() {
        return epcisData;
    }

    public String getEpcisDataKey() {
        return epcisDataKey;
    }

    public boolean isDuplicated() {
        return duplicated;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isExcludeAutocomplete() {
        return excludeAutocomplete;
    }

    public List<ScenarioFieldOptionPojo> getOptions() {
        return options;
    }
}
