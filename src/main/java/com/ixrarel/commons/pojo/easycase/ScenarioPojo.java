package com.ixrarel.commons.pojo.easycase;

import com.ixrarel.commons.pojo.easycase.type.EScenarioType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Scenario as the web service sends it under "scenarii", read by Gson. The id is the service's
 * scenario id (a string), not the local ObjectBox id. Label and resume are keyed by language, e.g. "en".
 */
public class ScenarioPojo {

    private String id;
    private String action;
    private String icon;
    private Map<Locale, String> label;
    private int order;
    private Map<Locale, String> resume;
    private EScenarioType scenarioType;
    private boolean restrictions;
    private List<ScenarioStepPojo> steps = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getAction() {
        return action;
    }

    public String getIcon() {
        return icon;
    }

    public Map<Locale, String> getLabel() {
        return label;
    }

    public int getOrder() {
        return order;
    }

    public Map<Locale, String> getResume() {
        return resume;
    }

    public EScenarioType getScenarioType() {
        return scenarioType;
    }

    public boolean isRestrictions() {
        return restrictions;
    }

    public List<ScenarioStepPojo> getSteps() {
        return steps;
    }
}
