/*
 * Holds what was entered for one scenario step: its stepId, an iteration number and the list of
 * field data.
 */
package com.ixrarel.commons.pojo.easycase;

import java.util.ArrayList;
import java.util.List;

public class ScenarioStepData {

    private String stepId;
    /**
     * Starts as an empty list; getFieldData returns this live list.
     */
    private List<ScenarioFieldData> fieldData = new ArrayList<>();
    /**
     * Stays 0 when never set.
     */
    private int iteration;

    public String getStepId() {
        return stepId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public List<ScenarioFieldData> getFieldData() {
        return fieldData;
    }

    public void setFieldData(List<ScenarioFieldData> fieldData) {
        this.fieldData = fieldData;
    }

    public int getIteration() {
        return iteration;
    }

    public void setIteration(int iteration) {
        this.iteration = iteration;
    }
}
