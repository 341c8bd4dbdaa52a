/*
 * Holds one scenario: a business scenarioId, localized label and resume maps, a type enum, action,
 * icon, order, a restrictions flag and a to-many list of ScenarioStep. ScenarioCursor persists the
 * string name sScenarioType rather than the enum. setScenarioType therefore updates both forms,
 * and getScenarioType rebuilds the enum lazily after a load. Equality and hashing use scenarioId
 * alone.
 */
package com.ixrarel.easycaseepc.entities.v3;

import com.ixrarel.commons.pojo.easycase.type.EScenarioType;

import io.objectbox.BoxStore;
import io.objectbox.relation.ToMany;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class Scenario {


    private long id;

    private String scenarioId;

    private transient EScenarioType scenarioType;
    // stored form of scenarioType
    String sScenarioType;

    private Map<Locale,String> label;

    private Map<Locale,String> resume;

    private String action;

    private String icon;

    private int order;

    private boolean restrictions;

    private ToMany<ScenarioStep> steps;

    transient BoxStore __boxStore;

    /**
     * The relation and both maps start non-null, so a new Scenario can take steps and labels at
     * once. put stores the empty maps rather than skipping them.
     */
    public Scenario() {
        steps = new ToMany<>(this, ScenarioEntityInfo.stepsRelation);
        label = new HashMap<>();
        resume = new HashMap<>();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Parses the stored name once with valueOf, which throws IllegalArgumentException if the name
     * matches no constant. Once the enum is cached, a later direct assignment to sScenarioType is
     * not seen here, so change the type through the setter.
     */
    public EScenarioType getScenarioType() {
        if (sScenarioType != null && scenarioType == null)
        {
            scenarioType = EScenarioType.valueOf(sScenarioType);
        }

        return scenarioType;
    }

    public void setScenarioType(EScenarioType scenarioType) {
        this.scenarioType = scenarioType;
        sScenarioType = scenarioType != null ? scenarioType.name() : null;
    }

    public String getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(String scenarioId) {
        this.scenarioId = scenarioId;
    }

    public Map<Locale, String> getLabel() {
        return label;
    }

    public void setLabel(Map<Locale, String> label) {
        this.label = label;
    }

    public Map<Locale, String> getResume() {
        return resume;
    }

    public void setResume(Map<Locale, String> resume) {
        this.resume = resume;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ToMany<ScenarioStep> getSteps() {
        return steps;
    }

    /**
     * Scenarios match on scenarioId only, so two scenarios with null ids are equal; hashCode must
     * stay on the same single field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Scenario scenario = (Scenario) o;
        return Objects.equals(scenarioId, scenario.scenarioId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(scenarioId);
    }

    public boolean isRestrictions() {
        return restrictions;
    }

    public void setRestrictions(boolean restrictions) {
        this.restrictions = restrictions;
    }
}
