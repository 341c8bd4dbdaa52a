/*
 * Maps between pojos and the app's entities in both directions. toScenarios and toModels build
 * Scenario and Model entities, wiring each child back to its parent. toPushPojo goes the other
 * way, flattening a ScenarioPendingData into a ScenarioPushPojo whose field values are turned into
 * strings by toStringList and toSerializedString. The methods keep no state and can be called in
 * any order.
 */
package com.ixrarel.easycaseepc.util;

import com.ixrarel.commons.android.DebugTag;
import android.util.Log;

import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.ixrarel.commons.pojo.easycase.QuantityPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioFieldData;
import com.ixrarel.commons.pojo.easycase.ScenarioFieldOptionPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioFieldPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioPushPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioStepData;
import com.ixrarel.commons.pojo.easycase.ScenarioStepPojo;
import com.ixrarel.commons.pojo.share.ModelPojo;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.entities.v3.Model;
import com.ixrarel.easycaseepc.entities.v3.Scenario;
import com.ixrarel.easycaseepc.entities.v3.ScenarioField;
import com.ixrarel.easycaseepc.entities.v3.ScenarioFieldOption;
import com.ixrarel.easycaseepc.entities.v3.ScenarioStep;
import com.ixrarel.easycaseepc.pojo.CodePojo;
import com.ixrarel.easycaseepc.pojo.ScenarioPendingData;
import com.ixrarel.epc.core.tag.EpcTag;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

public class ScenarioConverter {
    private static final String TAG = DebugTag.buildTag(ScenarioConverter.class);
    
    /**
     * Source must be non-null, since it is iterated outside the try. Each scenario is converted in
     * its own try, so one that fails anywhere in its tree is logged, reported silently through
     * ACRA and left out, while the rest come back in source order.
     */
    public static List<Scenario> toScenarios(List<ScenarioPojo> source) {
        List<Scenario> result = new ArrayList<>();

        for (ScenarioPojo scenarioPojo : source) {
            try {
                // The scenario joins result only after its whole tree is built, so a partly
                // converted one is never returned.
                Scenario scenario = new Scenario();
                scenario.setScenarioId(scenarioPojo.getId());
                scenario.setAction(scenarioPojo.getAction());
                scenario.setIcon(scenarioPojo.getIcon());
                scenario.setLabel(scenarioPojo.getLabel());
                scenario.setOrder(scenarioPojo.getOrder());
                scenario.setResume(scenarioPojo.getResume());
                scenario.setScenarioType(scenarioPojo.getScenarioType());
                scenario.setRestrictions(scenarioPojo.isRestrictions());

                for (ScenarioStepPojo scenarioStepPojo : scenarioPojo.getSteps()) {
                    ScenarioStep step = new ScenarioStep();

                    step.setStepId(scenarioStepPojo.getId());
                    step.setOrder(scenarioStepPojo.getOrder());
                    step.setResume(scenarioStepPojo.getResume());
                    step.setRepeatable(scenarioStepPojo.isRepeatable());
                    // Back-references are set on every level (step to scenario, field to step,
                    // option to field) besides adding each child to its parent's list; order
                    // values are copied, not used to sort.
                    step.setScenario(scenario);

                    for (ScenarioFieldPojo fieldPojo : scenarioStepPojo.getFields()) {
                        ScenarioField scenarioField = new ScenarioField();

                        scenarioField.setFieldId(fieldPojo.getId());
                        scenarioField.setLabel(fieldPojo.getLabel());
                        scenarioField.setOrder(fieldPojo.getOrder());
                        scenarioField.setRequired(fieldPojo.isRequired());
                        scenarioField.setType(fieldPojo.getType());
                        scenarioField.setEpcisData(fieldPojo.getEpcisData());
                        scenarioField.setEpcisDataKey(fieldPojo.getEpcisDataKey());
                        scenarioField.setDuplicated(fieldPojo.isDuplicated());
                        scenarioField.setHidden(fieldPojo.isHidden());
                        scenarioField.setReadOnly(fieldPojo.isReadOnly());
                        scenarioField.setExcludeAutocomplete(fieldPojo.isExcludeAutocomplete());
                        scenarioField.setStep(step);

                        for (ScenarioFieldOptionPojo fieldOptionPojo: fieldPojo.getOptions()) {
                            ScenarioFieldOption scenarioFieldOption = new ScenarioFieldOption();

                            scenarioFieldOption.setOptionId(fieldOptionPojo.getId());
                            scenarioFieldOption.setLabel(fieldOptionPojo.getLabel());
                            scenarioFieldOption.setType(fieldOptionPojo.getType());
                            scenarioFieldOption.setValue(fieldOptionPojo.getValue());
                            scenarioFieldOption.setOrder(fieldOptionPojo.getOrder());
                            scenarioFieldOption.setField(scenarioField);

                            scenarioField.getOptions().add(scenarioFieldOption);
                        }
                        step.getFields().add(scenarioField);
                    }
                    scenario.getSteps().add(step);
                }
                result.add(scenario);
            } catch (Exception e) {
                Log.e(TAG, "toScenarii: ", e);
                ACRA.getErrorReporter().handleSilentException(new RuntimeException("Error parsing scenario", e));
            }
        }

        return result;
    }

    /**
     * Unlike toScenarios there is no per-item try, so one failing pojo aborts the whole call;
     * epcCode becomes epcClass and modelLabel becomes label.
     */
    public static List<Model> toModels(List<ModelPojo> source) {
        List<Model> result = new ArrayList<>();

        for (ModelPojo modelPojo : source) {
            Model model = new Model();

            model.setEpcClass(modelPojo.getEpcCode());
            model.setModelId(modelPojo.getId());
            model.setLabel(modelPojo.getModelLabel());

            result.add(model);
        }

        return result;
    }

    /**
     * Requires a scenario, a step definition on each Step and a field definition on each Field, as
     * their ids are read directly. Steps and fields keep the pending order; a value of an
     * unsupported type throws and no partial pojo is returned.
     */
    public static ScenarioPushPojo toPushPojo(ScenarioPendingData scenarioPendingData) {
        ScenarioPushPojo scenarioPushPojo = new ScenarioPushPojo();

        scenarioPushPojo.setScenarioId(scenarioPendingData.getScenario().getScenarioId());

        for (ScenarioPendingData.Step step : scenarioPendingData.getSteps()) {
            ScenarioStepData scenarioStepData = new ScenarioStepData();

            scenarioStepData.setIteration(step.getIteration());
            scenarioStepData.setStepId(step.getStep().getStepId());

            for (ScenarioPendingData.Field field : step.getFields()) {
                ScenarioFieldData scenarioFieldData = new ScenarioFieldData();

                scenarioFieldData.setValues(toStringList(field.getValues()));
                scenarioFieldData.setFieldId(field.getField().getFieldId());

                scenarioStepData.getFieldData().add(scenarioFieldData);
            }

            scenarioPushPojo.getSteps().add(scenarioStepData);
        }

        // Supplementary entries are appended to the pojo's own list unchanged.
        scenarioPushPojo.getSupData().addAll(scenarioPendingData.getSupData());

        return scenarioPushPojo;
    }

    public static List<String> toStringList(List<Object> values) {
        // Keeps size and order; a null value maps to a null entry.
        return Stream.of(values).map(ScenarioConverter::toSerializedString).toList();
    }

    public static String toSerializedString(Object obj) {
        if (obj == null) {
            return null;
        }

        if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof CodePojo) {
            CodePojo codePojo = (CodePojo) obj;

            String result = codePojo.getSource();

            // An EpcTag code replaces the source text with its code string.
            if (codePojo.getCode() instanceof EpcTag)
                result = ((EpcTag)codePojo.getCode()).toCodeString();

            // A model id is appended after an equals sign; e.g. source ABC with model id 12 gives
            // ABC=12, and without a model id just ABC. A null source with no EpcTag code yields
            // the text null.
            return result + (codePojo.getModelId() != null ? "=" + codePojo.getModelId() : "");
        } else if (obj instanceof QuantityPojo) {
            Gson gson = new Gson();

            return gson.toJson(obj);
        } else {
            // The message holds the class and text of the value, so the rejected type shows in the
            // stack trace.
            throw new RuntimeException("Unknown object " + obj.getClass() + " " + obj);
        }
    }
}
