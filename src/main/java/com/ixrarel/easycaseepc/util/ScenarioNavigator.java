/*
 * Keeps one scenario session in static fields: pendingData holds the ordered steps with their
 * entered field values, and currentStep is a cursor into that list. Call loadScenario or
 * loadScenarioWithPush first, because addIteration, goNext, goPrev and removeCurrentStep use
 * pendingData without a null check. goNext and goPrev move the cursor through the steps list, and
 * a null cursor means the user is past the last step or before the first. addIteration and
 * removeCurrentStep insert or remove repeated copies of a step and keep their iteration numbers in
 * order, and clear resets the session.
 */
package com.ixrarel.easycaseepc.util;

import com.ixrarel.commons.android.DebugTag;
import android.util.Log;

import com.annimon.stream.Collectors;
import com.annimon.stream.ComparatorCompat;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.ixrarel.commons.pojo.easycase.ScenarioFieldData;
import com.ixrarel.commons.pojo.easycase.ScenarioPushPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioStepData;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.entities.v3.Scenario;
import com.ixrarel.easycaseepc.entities.v3.ScenarioField;
import com.ixrarel.easycaseepc.entities.v3.ScenarioStep;
import com.ixrarel.easycaseepc.pojo.ScenarioPendingData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ScenarioNavigator {

    private static final String logTag = DebugTag.buildTag(ScenarioNavigator.class);

    /**
     * Null in four cases: before loading, after a push load, after leaving the last step, and
     * after stepping back from the first.
     */
    private static ScenarioPendingData.Step currentStep;
    private static ScenarioPendingData pendingData;

    public static void clear() {
        currentStep = null;
        pendingData = null;
    }

    /**
     * Wraps every scenario step and field with no values yet. Fields are sorted by order within
     * each step and steps by order overall, and the cursor starts on the first step, or null when
     * there are none.
     */
    public static void loadScenario(Scenario scenario) {
        pendingData = new ScenarioPendingData();
        pendingData.setScenario(scenario);
        for (ScenarioStep step : scenario.getSteps()) {
            ScenarioPendingData.Step pendingStep = new ScenarioPendingData.Step();
            pendingStep.setStep(step);
            for (ScenarioField field: step.getFields()) {
                ScenarioPendingData.Field pendingField = new ScenarioPendingData.Field();
                pendingField.setField(field);
                pendingStep.getFields().add(pendingField);
            }
            Collections.sort(pendingStep.getFields(), ComparatorCompat.comparing(f -> f.getField().getOrder()));
            pendingData.getSteps().add(pendingStep);

        }
        Collections.sort(pendingData.getSteps(), ComparatorCompat.comparing(s -> s.getStep().getOrder()));
        currentStep = !pendingData.getSteps().isEmpty() ? pendingData.getSteps().get(0) : null;
    }

    public static void loadScenarioWithPush(Scenario scenario, ScenarioPushPojo pushPojo) {
        pendingData = new ScenarioPendingData();
        pendingData.setScenario(scenario);
        // Every step id and field id named in the push must exist in the scenario. Otherwise the
        // pending entry wraps null, and the sort below dereferences it.
        Map<String, ScenarioStep> stepMap = Stream.of(scenario.getSteps()).collect(Collectors.toMap(ScenarioStep::getStepId,
                scenarioStep -> scenarioStep));
        Map<String, ScenarioField> fieldMap = Stream.of(scenario.getSteps()).flatMap(scenarioStep -> Stream.of(scenarioStep.getFields()))
                .collect(Collectors.toMap(ScenarioField::getFieldId, scenarioField -> scenarioField));
        // Only the steps listed in the push are built, so scenario steps missing from the push
        // have no pending entry.
        for (ScenarioStepData stepData: pushPojo.getSteps()) {
            ScenarioPendingData.Step step = new ScenarioPendingData.Step();
            step.setStep(stepMap.get(stepData.getStepId()));
            for (ScenarioFieldData fieldData : stepData.getFieldData()) {
                // Fields with no values are dropped, so a rebuilt step can hold fewer fields than
                // its scenario step.
                if (fieldData.getValues() != null && fieldData.getValues().size() > 0) {
                    ScenarioPendingData.Field field = new ScenarioPendingData.Field();
                    field.setField(fieldMap.get(fieldData.getFieldId()));
                    // The values are copied into a new list so that later edits leave the push
                    // data untouched.
                    field.setValues(fieldData.getValues() != null ? new ArrayList<>(fieldData.getValues()) : null);
                    step.getFields().add(field);
                }
            }
            Collections.sort(step.getFields(), ComparatorCompat.comparing(f -> f.getField().getOrder()));
            pendingData.getSteps().add(step);
        }
        Collections.sort(pendingData.getSteps(), ComparatorCompat.comparing(s -> s.getStep().getOrder()));
        // The cursor starts null. The first goNext then finds index -1 and moves to step 0, while
        // goPrev jumps to the last step.
        currentStep = null;
    }

    /**
     * The search runs backwards, so the new copy goes after the last existing iteration and takes
     * its number plus one. For example, in [A0, B0, B1, C0], addIteration of "B" inserts B2 at
     * index 3. Only fields flagged as duplicated keep copies of their values, and an unknown id
     * changes nothing.
     */
    public static void addIteration(String stepId) {
        for (int i = pendingData.getSteps().size()-1; i >= 0; i--) {
            ScenarioPendingData.Step step = pendingData.getSteps().get(i);
            if (step.getStep().getStepId().equals(stepId)) {
                ScenarioPendingData.Step newStep = new ScenarioPendingData.Step();
                newStep.setStep(step.getStep());
                newStep.setIteration(step.getIteration() + 1);
                for (ScenarioPendingData.Field field : step.getFields()) {
                    ScenarioPendingData.Field newField = new ScenarioPendingData.Field();
                    newField.setField(field.getField());
                    Log.d(logTag, "addIteration: duplicated: "+newField.getField().getLabel()+"  "+newField.getField().isDuplicated());
                    if (newField.getField().isDuplicated()) {
                        newField.setValues(duplicateValues(field.getValues()));
                    }
                    newStep.getFields().add(newField);
                }
                pendingData.getSteps().add(i + 1, newStep);
                break;
            }
        }
    }

    /**
     * Strings are reused as they are. Other values are deep-copied through a Gson JSON round trip
     * into the same class, so editing the new iteration leaves the source untouched. values must
     * not be null.
     */
    private static List<Object> duplicateValues(List<Object> values) {
        List<Object> result = new ArrayList<>();
        Gson gson = new Gson();
        Log.d(logTag, "duplicateValues: init values: "+values);
        for (Object value: values) {
            if (value instanceof String) {
                result.add(value);
            } else {
                String json = gson.toJson(value);
                result.add(gson.fromJson(json, (Class) value.getClass()));
            }
        }
        Log.d(logTag, "duplicateValues: output: "+result);
        return result;
    }

    public static void goNext() {
        // indexOf compares with equals, and a null cursor yields -1, so the cursor moves to the
        // first step.
        int currentIdx = pendingData.getSteps().indexOf(currentStep);
        for (ScenarioPendingData.Step step: pendingData.getSteps()) {
            Log.d(logTag, "goNext: data step: "+step);
        }
        Log.d(logTag, "goNext: currentStep: "+currentStep+" currentIdx: "+currentIdx);
        // For example, with 3 steps and the cursor on index 2, the cursor becomes null, which
        // marks the end.
        if (currentIdx+1 >= pendingData.getSteps().size()) {
            currentStep = null;
        } else {
            Log.d(logTag, "goNext: new idx "+(currentIdx+1));
            currentStep = pendingData.getSteps().get(currentIdx+1);
        }
        Log.d(logTag, "goNext: new step "+currentStep);
    }

    public static void goPrev() {
        Log.d(logTag, "goPrev: currentStep: "+currentStep);
        ScenarioPendingData.Step newStep;
        // The steps list must be non-empty here, or the get(-1) call throws.
        if (currentStep == null) {
            newStep = pendingData.getSteps().get(pendingData.getSteps().size()-1);
            currentStep = newStep;
        } else {
            int currentIdx = pendingData.getSteps().indexOf(currentStep);
            // Stepping back from the first step leaves the cursor null.
            if (currentIdx == 0) {
                newStep = null;
                currentStep = newStep;
            } else {
                newStep = pendingData.getSteps().get(currentIdx - 1);
                currentStep = newStep;
            }
        }
        Log.d(logTag, "goPrev: newStep: "+newStep);
    }

    public static boolean hasCurrentStep() {
        return currentStep != null;
    }

    public static Scenario getScenario() {
        return pendingData != null?pendingData.getScenario():null;
    }

    public static ScenarioPendingData.Step getCurrentStep() {
        return currentStep;
    }

    public static ScenarioPendingData getPendingData() {
        return pendingData;
    }

    /**
     * This expects a current step. The cursor moves back first, so it ends up on the previous
     * step, or null if the removed step was first. The remaining iterations of the same step are
     * then numbered 0, 1 and so on in list order, so B0, B1, B2 minus B1 becomes B0, B1.
     */
    public static void removeCurrentStep() {
        ScenarioPendingData.Step step = currentStep;
        goPrev();
        pendingData.getSteps().remove(step);
        // renumber the remaining iterations of the same step
        Stream.of(pendingData.getSteps()).filter(s -> isSameStep(step, s)).forEachIndexed(ScenarioNavigator::setIteration);
    }

    private static boolean isSameStep(ScenarioPendingData.Step step, ScenarioPendingData.Step s) {
        // Steps are matched by step id alone, so every iteration of a step counts as the same
        // step.
        return s.getStep().getStepId().equals(step.getStep().getStepId());
    }

    private static void setIteration(int i, ScenarioPendingData.Step s) {
        s.setIteration(i);
    }
}
