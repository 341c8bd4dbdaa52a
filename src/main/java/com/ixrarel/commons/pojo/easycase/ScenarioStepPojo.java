/*
 * A read-only step of a scenario, an element of ScenarioPojo.steps: its id, order, resume text by
 * locale, a repeatable flag and its fields.
 */
package com.ixrarel.commons.pojo.easycase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScenarioStepPojo {

    private String id;
    private int order;
    private Map<Locale, String> resume;
    private boolean repeatable;
    /**
     * The list starts empty, so getFields is not null for a step whose fields were never filled.
     */
    private List<ScenarioFieldPojo> fields = new ArrayList<>();

    public String getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public Map<Locale, String> getResume() {
        return resume;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public List<ScenarioFieldPojo> getFields() {
        return fields;
    }
}
