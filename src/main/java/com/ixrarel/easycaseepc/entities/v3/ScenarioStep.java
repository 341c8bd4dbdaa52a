/*
 * Holds one step of a scenario: a business stepId, a localized resume map, order, a repeatable
 * flag, a to-many list of ScenarioField and a to-one link back to its Scenario. Equality and
 * hashing use stepId only, so two steps with null ids are equal.
 */
package com.ixrarel.easycaseepc.entities.v3;

import io.objectbox.BoxStore;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ScenarioStep {


    private long id;

    private Map<Locale,String> resume;

    private int order;

    private boolean repeatable;

    private String stepId;

    private ToMany<ScenarioField> fields;

    /**
     * Package-private, like the other back links, so cursors in this package can reach it.
     */
    ToOne<Scenario> scenario;

    transient BoxStore __boxStore;


    /**
     * Both relations are bound to this instance and resume starts empty, so a new step can take
     * fields right away.
     */
    public ScenarioStep() {
        this.fields = new ToMany<>(this, ScenarioStepEntityInfo.fieldsRelation);
        this.scenario = new ToOne<>(this, ScenarioStepEntityInfo.scenarioRelation);
        resume = new HashMap<>();
    }

    public Map<Locale, String> getResume() {
        return resume;
    }

    public void setResume(Map<Locale, String> resume) {
        this.resume = resume;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ToMany<ScenarioField> getFields() {
        return fields;
    }

    public String getStepId() {
        return stepId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public void setScenario(Scenario scenario) {
        this.scenario.setTarget(scenario);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScenarioStep scenarioStep = (ScenarioStep) o;
        return Objects.equals(stepId, scenarioStep.stepId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stepId);
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    /**
     * Returns this so calls can be chained, unlike the other setters.
     */
    public ScenarioStep setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
        return this;
    }
}
