/*
 * A read-only option of a scenario field, held in ScenarioFieldPojo.options: its id, labels by
 * locale, type, value and order.
 */
package com.ixrarel.commons.pojo.easycase;

import com.ixrarel.commons.pojo.easycase.type.EScenarioFieldOptionType;

import java.util.Locale;
import java.util.Map;

public class ScenarioFieldOptionPojo {

    private String id;
    private Map<Locale, String> label;
    private EScenarioFieldOptionType type;
    private String value;
    /**
     * With no setters, these fields keep Java defaults until filled from outside the class, so an
     * unfilled order reads as 0.
     */
    private int order;

    public String getId() {
        return id;
    }

    public Map<Locale, String> getLabel() {
        return label;
    }

    public EScenarioFieldOptionType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getOrder() {
        return order;
    }
}
