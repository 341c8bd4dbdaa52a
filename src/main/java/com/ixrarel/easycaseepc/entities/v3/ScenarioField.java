/*
 * Holds one input field of a scenario step. It has a business fieldId, a localized label, order,
 * flags for required, duplicated, hidden, read-only and autocomplete exclusion, a to-one link to
 * its ScenarioStep and a to-many list of ScenarioFieldOption. The field-type and EPCIS-mapping
 * enums are transient and mirrored by string names that ScenarioFieldCursor persists. Each setter
 * writes both forms, and each getter rebuilds the enum from its name on first use. Equality and
 * hashing depend on fieldId alone.
 */
package com.ixrarel.easycaseepc.entities.v3;

import com.ixrarel.commons.pojo.easycase.type.EScenarioEpcisMapping;
import com.ixrarel.commons.pojo.easycase.type.EScenarioFieldType;

import io.objectbox.BoxStore;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ScenarioField {

    private long id;

    private String fieldId;

    private ToMany<ScenarioFieldOption> options;

    /**
     * Package-private so ScenarioFieldCursor can put an unsaved target and read its id as the
     * stepId value.
     */
    ToOne<ScenarioStep> step;

    private Map<Locale,String> label;

    private int order;

    private transient EScenarioFieldType type;
    // stored form of type
    String sType;

    private boolean required;

    private boolean excludeAutocomplete;

    private transient EScenarioEpcisMapping epcisData;
    // stored form of epcisData
    String sEpcisData;

    private String epcisDataKey;

    private boolean duplicated;

    private boolean hidden;

    private boolean readOnly;

    transient BoxStore __boxStore;


    /**
     * Relations are bound to this instance here, and label starts empty, so put writes an empty
     * map unless setLabel passes null.
     */
    public ScenarioField() {
        this.options = new ToMany<>(this, ScenarioFieldEntityInfo.optionsRelation);
        this.step = new ToOne<>(this, ScenarioFieldEntityInfo.stepRelation);
        this.label = new HashMap<>();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * Only sets the target; the link is stored when this field is put, and a new target step is
     * put first.
     */
    public void setStep(ScenarioStep step) {
        this.step.setTarget(step);
    }

    public Map<Locale, String> getLabel() {
        return label;
    }

    public void setLabel(Map<Locale, String> label) {
        this.label = label;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Parses sType once with valueOf, which throws IllegalArgumentException for an unknown name.
     * The cached enum wins over a later direct change to sType.
     */
    public EScenarioFieldType getType() {
        if (sType != null && type == null)
        {
            type = EScenarioFieldType.valueOf(sType);
        }

        return type;
    }

    public void setType(EScenarioFieldType type) {
        this.type = type;
        sType = type != null ? type.name() : null;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public ToMany<ScenarioFieldOption> getOptions() {
        return options;
    }

    /**
     * fieldId alone decides equality, so all fields with a null fieldId match each other and hash
     * to Objects.hash(null), which is 31.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScenarioField that = (ScenarioField) o;
        return Objects.equals(fieldId, that.fieldId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldId);
    }


    public void setEpcisData(EScenarioEpcisMapping epcisData) {
        this.epcisData = epcisData;
        sEpcisData = epcisData != null ? epcisData.name() : null;
    }

    public String getEpcisDataKey() {
        return epcisDataKey;
    }

    public void setEpcisDataKey(String epcisDataKey) {
        this.epcisDataKey = epcisDataKey;
    }

    /**
     * Same lazy parse as getType; the null checks are in the opposite order, but the result is the
     * same.
     */
    public EScenarioEpcisMapping getEpcisData() {
        if(epcisData == null && sEpcisData != null)
        {
            epcisData = EScenarioEpcisMapping.valueOf(sEpcisData);
        }

        return epcisData;
    }

    public boolean isDuplicated() {
        return duplicated;
    }

    public void setDuplicated(boolean duplicated) {
        this.duplicated = duplicated;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isExcludeAutocomplete() {
        return excludeAutocomplete;
    }

    public void setExcludeAutocomplete(boolean excludeAutocomplete) {
        this.excludeAutocomplete = excludeAutocomplete;
    }
}
