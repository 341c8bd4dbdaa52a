/*
 * Maps ScenarioField objects to ObjectBox: thirteen columns, including a localized label stored
 * through MapLocaleStringConverter. It links to its owning ScenarioStep through a ToOne on the
 * stepId column, and to ScenarioFieldOption through a to-many. The store reaches everything
 * through the singleton's EntityInfo getters, while queries and relation handling use the public
 * Property and RelationInfo constants. Ordinals follow the order of allProperties, but schema ids
 * do not: stepId is ordinal 12 with id 7, and the columns after required use ids 8 to 13.
 */
package com.ixrarel.easycaseepc.entities.v3;

import com.ixrarel.easycaseepc.util.MapLocaleStringConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;
import java.util.Map;

public final class ScenarioFieldEntityInfo implements EntityInfo<ScenarioField> {


    public static final Class<ScenarioField> entityClass = ScenarioField.class;

    public static final CursorFactory<ScenarioField> cursorFactory = new ScenarioFieldCursor.Factory();

    static final ScenarioFieldIdGetter idGetter = new ScenarioFieldIdGetter();

    /**
     * Must come before the Property fields because each one captures this instance and Java
     * initializes statics in textual order; moved lower, they would hold null.
     */
    public final static ScenarioFieldEntityInfo instance = new ScenarioFieldEntityInfo();

    public static final Property<ScenarioField> idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");

    public static final Property<ScenarioField> fieldIdProperty = new Property<>(instance, 1, 2, String.class, "fieldId");

    public static final Property<ScenarioField> labelProperty = new Property<>(instance, 2, 3, String.class, "label", false, "label", MapLocaleStringConverter.class, Map.class);

    public static final Property<ScenarioField> orderProperty = new Property<>(instance, 3, 4, int.class, "order");

    public static final Property<ScenarioField> sTypeProperty = new Property<>(instance, 4, 5, String.class, "sType");

    public static final Property<ScenarioField> requiredProperty = new Property<>(instance, 5, 6, boolean.class, "required");

    /**
     * Schema id 8 rather than 7, because ordinal and id are independent and id 7 belongs to stepId
     * further down. The two numbers cannot be assumed to match when adding or reordering
     * properties.
     */
    public static final Property<ScenarioField> sEpcisDataProperty = new Property<>(instance, 6, 8, String.class, "sEpcisData");

    public static final Property<ScenarioField> epcisDataKeyProperty = new Property<>(instance, 7, 9, String.class, "epcisDataKey");

    public static final Property<ScenarioField> duplicatedProperty = new Property<>(instance, 8, 10, boolean.class, "duplicated");

    public static final Property<ScenarioField> hiddenProperty = new Property<>(instance, 9, 11, boolean.class, "hidden");

    public static final Property<ScenarioField> readOnlyProperty = new Property<>(instance, 10, 12, boolean.class, "readOnly");

    public static final Property<ScenarioField> excludeAutocompleteProperty = new Property<>(instance, 11, 13, boolean.class, "excludeAutocomplete");

    /**
     * Foreign-key column holding the id of the owning ScenarioStep; stepRelation below reads and
     * writes it through the step field. It is listed last in allProperties so its ordinal 12
     * equals its index.
     */
    public static final Property<ScenarioField> stepIdProperty = new Property<>(instance, 12, 7, long.class, "stepId", true);

    @SuppressWarnings("unchecked")
    public final static Property<ScenarioField>[] allProperties = new Property[] {idProperty, fieldIdProperty, labelProperty, orderProperty, sTypeProperty, requiredProperty, sEpcisDataProperty, epcisDataKeyProperty, duplicatedProperty, hiddenProperty, readOnlyProperty, excludeAutocompleteProperty, stepIdProperty};

    public final static Property<ScenarioField> primaryKey = idProperty;

    /**
     * ToOne from a field to its step, backed by stepIdProperty. The getter hands ObjectBox the
     * entity's step holder directly rather than through a method.
     */
    public static final RelationInfo<ScenarioField, ScenarioStep> stepRelation = new RelationInfo<>(instance, ScenarioStepEntityInfo.instance, stepIdProperty, new ToOneGetter<ScenarioField>() {
        @Override
        public ToOne<ScenarioStep> getToOne(ScenarioField object) {
            return object.step;
        }
    });

    /**
     * Standalone to-many to the options, read via getOptions(). Relation id 2 is separate from the
     * fieldId column that ScenarioFieldOption keeps for its own ToOne back to this entity.
     */
    public static final RelationInfo<ScenarioField, ScenarioFieldOption> optionsRelation = new RelationInfo<>(instance, ScenarioFieldOptionEntityInfo.instance, new ToManyGetter<ScenarioField>() {
        @Override
        public List<ScenarioFieldOption> getToMany(ScenarioField object) {
            return object.getOptions();
        }
    }, 2);
    @Override
    public Class<ScenarioField> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        return "ScenarioField";
    }

    @Override
    public int getEntityId() {
        return 17;
    }

    @Override
    public CursorFactory<ScenarioField> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<ScenarioField> getIdGetter() {
        return idGetter;
    }

    @Override
    public Property<ScenarioField>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<ScenarioField> getIdProperty() {
        return primaryKey;
    }

    @Override
    public String getDbName() {
        return "ScenarioField";
    }

    static final class ScenarioFieldIdGetter implements IdGetter<ScenarioField> {
        @Override
        public long getId(ScenarioField object) {
            return object.getId();
        }
    }

}
