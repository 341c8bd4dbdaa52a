/*
 * Collects a scenario run before it is sent: the Scenario definition, one Step per filled step,
 * and supplementary data that ScenarioConverter.toPushPojo copies verbatim. Each Step pairs a
 * ScenarioStep definition with an iteration number and its Field entries. Each Field pairs a
 * ScenarioField definition with the collected values and weak references to its widget and parent
 * View. Lists start empty and getters return the live lists, so callers can add to them in place.
 */
package com.ixrarel.easycaseepc.pojo;

import android.view.View;

import com.ixrarel.commons.pojo.easycase.ScenarioSupData;
import com.ixrarel.easycaseepc.entities.v3.Scenario;
import com.ixrarel.easycaseepc.entities.v3.ScenarioField;
import com.ixrarel.easycaseepc.entities.v3.ScenarioStep;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ScenarioPendingData {
    private List<Step> steps = new ArrayList<>();
    private Scenario scenario;
    private List<ScenarioSupData> supData = new ArrayList<>();

    public List<Step> getSteps() {
        return steps;
    }

    public void setSteps(List<Step> steps) {
        this.steps = steps;
    }

    public Scenario getScenario() {
        return scenario;
    }

    public void setScenario(Scenario scenario) {
        this.scenario = scenario;
    }

    public List<ScenarioSupData> getSupData() {
        return supData;
    }

    public void setSupData(List<ScenarioSupData> supData) {
        this.supData = supData;
    }

    /**
     * toPushPojo reads getStep().getStepId(), so the step definition must be set before
     * conversion; iteration is copied to the push data as is.
     */
    public static class Step {
        private List<Field> fields = new ArrayList<>();
        private int iteration;
        private ScenarioStep step;

        public ScenarioStep getStep() {
            return step;
        }

        public void setStep(ScenarioStep step) {
            this.step = step;
        }

        public List<Field> getFields() {
            return fields;
        }

        public void setFields(List<Field> fields) {
            this.fields = fields;
        }

        public int getIteration() {
            return iteration;
        }

        public void setIteration(int iteration) {
            this.iteration = iteration;
        }
    }

    public static class Field {
        private WeakReference<Object> view;
        private WeakReference<View> parent;
        private ScenarioField field;
        /**
         * Entries must be Strings, CodePojo, QuantityPojo or null, the only types
         * ScenarioConverter.toSerializedString accepts; anything else makes the whole push
         * conversion throw.
         */
        private List<Object> values = new ArrayList<>();

        /**
         * Returns null if no view was set or it has been garbage collected, so callers must check
         * before using it.
         */
        public Object getView() {
            return view != null ? view.get() : null;
        }

        public void setView(Object viewObj) {
            this.view = new WeakReference<Object>(viewObj);
        }

        public View getParent() {
            return parent != null ? parent.get() : null;
        }

        public void setParent(View parent) {
            this.parent = new WeakReference<View>(parent);
        }

        public ScenarioField getField() {
            return field;
        }

        public void setField(ScenarioField field) {
            this.field = field;
        }

        public List<Object> getValues() {
            return values;
        }

        public void setValues(List<Object> values) {
            this.values = values;
        }
    }
}
