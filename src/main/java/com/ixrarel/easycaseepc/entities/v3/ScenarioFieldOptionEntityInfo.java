/*
 * Defines the ObjectBox mapping for ScenarioFieldOption: seven columns, including a localized
 * label kept as a string by MapLocaleStringConverter, and a ToOne to the owning ScenarioField
 * stored in the fieldId column. The static singleton feeds the Property and RelationInfo
 * constants, and the store uses the getters to create cursors and read ids.
 */
package com.ixrarel.easycaseepc.entities.v3;

import com.ixrarel.easycaseepc.util.MapLocaleStringConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.Map;

public final class ScenarioFieldOptionEntityInfo implements EntityInfo<ScenarioFieldOption> {


    public static final Class<ScenarioFieldOption> entityClass = ScenarioFieldOption.class;

    public static final CursorFactory<ScenarioFieldOption> cursorFactory = new ScenarioFieldOptionCursor.Factory();

    static final ScenarioFieldOptionIdGetter idGetter = new ScenarioFieldOptionIdGetter();

    /**
     * Initialized ahead of the Property fields that capture it; static initializers run top to
     * bottom, so moving it down would leave them holding null.
     */
    public final static ScenarioFieldOptionEntityInfo instance = new ScenarioFieldOptionEntityInfo();

    public static final Property<ScenarioFieldOption> idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");

    public static final Property<ScenarioFieldOption> optionIdProperty = new Property<>(instance, 1, 2, String.class, "optionId");

    public static final Property<ScenarioFieldOption> sTypeProperty = new Property<>(instance, 2, 3, String.class, "sType");

    public static final Property<ScenarioFieldOption> labelProperty = new Property<>(instance, 3, 4, String.class, "label", false, "label", MapLocaleStringConverter.class, Map.class);

    public static final Property<ScenarioFieldOption> valueProperty = new Property<>(instance, 4, 5, String.class, "value");

    /**
     * Ordinal 5 but schema id 7, while fieldId below is ordinal 6 with id 6. The ordinal follows
     * position in allProperties, and the id names the stored column.
     */
    public static final Property<ScenarioFieldOption> orderProperty = new Property<>(instance, 5, 7, int.class, "order");

    /**
     * Holds the owning ScenarioField's id as a long; fieldRelation below uses it as the key of the
     * ToOne.
     */
    public static final Property<ScenarioFieldOption> fieldIdProperty = new Property<>(instance, 6, 6, long.class, "fieldId", true);

    @SuppressWarnings("unchecked")
    public final static Property<ScenarioFieldOption>[] allProperties = new Property[] {idProperty, optionIdProperty, sTypeProperty, labelProperty, valueProperty, orderProperty, fieldIdProperty};

    public final static Property<ScenarioFieldOption> primaryKey = idProperty;

    /**
     * ToOne resolved through the entity's field holder and fieldIdProperty. Its target,
     * ScenarioFieldEntityInfo.instance, refers back to this class through optionsRelation.
     */
    public static final RelationInfo<ScenarioFieldOption, ScenarioField> fieldRelation = new RelationInfo<>(instance, ScenarioFieldEntityInfo.instance, fieldIdProperty, new ToOneGetter<ScenarioFieldOption>() {
        @Override
        public ToOne<ScenarioField> getToOne(ScenarioFieldOption object) {
            return object.field;
        }
    });
    @Override
    public Class<ScenarioFieldOption> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        return "ScenarioFieldOption";
    }

    @Override
    public int getEntityId() {
        // Model entity id 18; the six entity infos in this package use 15 to 20, one each.
        return 18;
    }

    @Override
    public CursorFactory<ScenarioFieldOption> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<ScenarioFieldOption> getIdGetter() {
        return idGetter;
    }

    @Override
    public Property<ScenarioFieldOption>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<ScenarioFieldOption> getIdProperty() {
        return primaryKey;
    }

    @Override
    public String getDbName() {
        return "ScenarioFieldOption";
    }

    static final class ScenarioFieldOptionIdGetter implements IdGetter<ScenarioFieldOption> {
        @Override
        public long getId(ScenarioFieldOption object) {
            return object.getId();
        }
    }

}
