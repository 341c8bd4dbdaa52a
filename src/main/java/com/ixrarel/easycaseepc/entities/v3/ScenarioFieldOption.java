/*
 * Holds one selectable option of a ScenarioField: a business optionId, a localized label, a value,
 * order, a type enum mirrored by the stored name sType, and a to-one link back to its field.
 * Equality and hashing use optionId only, so options with null ids are equal.
 */
package com.ixrarel.easycaseepc.entities.v3;

import com.ixrarel.commons.pojo.easycase.type.EScenarioFieldOptionType;

import io.objectbox.BoxStore;
import io.objectbox.relation.ToOne;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ScenarioFieldOption {

    private long id;

    private String optionId;

    private Map<Locale, String> label;

    private String value;

    /**
     * Package-private so ScenarioFieldOptionCursor can save an unsaved target field and read its
     * id.
     */
    ToOne<ScenarioField> field;

    private transient EScenarioFieldOptionType type;
    // stored form of type
    String sType;
    private int order;

    transient BoxStore __boxStore;

    /**
     * label starts as an empty map, so it is stored unless it is later set to null.
     */
    public ScenarioFieldOption() {
        field = new ToOne<>(this, ScenarioFieldOptionEntityInfo.fieldRelation);
        label = new HashMap<>();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public void setField(ScenarioField field) {
        this.field.setTarget(field);
    }

    /**
     * Parses sType with valueOf on first call and caches the result. An unknown name throws
     * IllegalArgumentException, and a later direct change to sType is not picked up.
     */
    public EScenarioFieldOptionType getType() {
        if(type ==null && sType != null)
        {
            type = EScenarioFieldOptionType.valueOf(sType);
        }

        return type;
    }

    public void setType(EScenarioFieldOptionType type) {
        this.type = type;
        this.sType = type != null ? type.name() : null;
    }

    public Map<Locale, String> getLabel() {
        return label;
    }

    public void setLabel(Map<Locale, String> label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScenarioFieldOption that = (ScenarioFieldOption) o;
        return Objects.equals(optionId, that.optionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(optionId);
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
