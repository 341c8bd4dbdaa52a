/*
 * Describes ScenarioStep to ObjectBox: six columns, a ToOne to the owning Scenario through
 * scenarioId, and a to-many link to ScenarioField. Its cursor factory is ScenarioStepCursor's,
 * which reads idGetter and the Property ids from this class, so each id here is the column that
 * cursor fills. Queries use the public Property and RelationInfo constants; the store reaches the
 * rest through the getters.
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

public final class ScenarioStepEntityInfo implements EntityInfo<ScenarioStep> {


    public static final Class<ScenarioStep> entityClass = ScenarioStep.class;

    public static final CursorFactory<ScenarioStep> cursorFactory = new ScenarioStepCursor.ScenarioStepCursorFactory();

    static final ScenarioStepIdGetter idGetter = new ScenarioStepIdGetter();

    /**
     * Created before the Property fields because each captures this instance during static
     * initialization, which runs in textual order.
     */
    public final static ScenarioStepEntityInfo instance = new ScenarioStepEntityInfo();

    public static final Property<ScenarioStep> idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");

    /**
     * stepId is ordinal 1 but schema id 5, and scenarioId is ordinal 5 with id 2.
     * ScenarioStepCursor passes these ids, not the ordinals, to the store.
     */
    public static final Property<ScenarioStep> stepIdProperty = new Property<>(instance, 1, 5, String.class, "stepId");

    public static final Property<ScenarioStep> resumeProperty = new Property<>(instance, 2, 3, String.class, "resume", false, "resume", MapLocaleStringConverter.class, Map.class);

    public static final Property<ScenarioStep> orderProperty = new Property<>(instance, 3, 4, int.class, "order");

    public static final Property<ScenarioStep> repeatableProperty = new Property<>(instance, 4, 6, boolean.class, "repeatable");

    /**
     * Long id of the owning Scenario; the cursor fills it from entity.scenario.getTargetId().
     */
    public static final Property<ScenarioStep> scenarioIdProperty = new Property<>(instance, 5, 2, long.class, "scenarioId", true);

    @SuppressWarnings("unchecked")
    public final static Property<ScenarioStep>[] allProperties = new Property[] {idProperty, stepIdProperty, resumeProperty, orderProperty, repeatableProperty, scenarioIdProperty};

    public final static Property<ScenarioStep> primaryKey = idProperty;

    /**
     * ToOne to Scenario, read through the entity's scenario holder and keyed by
     * scenarioIdProperty.
     */
    public static final RelationInfo<ScenarioStep, Scenario> scenarioRelation = new RelationInfo<>(instance, ScenarioEntityInfo.instance, scenarioIdProperty, new ToOneGetter<ScenarioStep>() {
        @Override
        public ToOne<Scenario> getToOne(ScenarioStep object) {
            return object.scenario;
        }
    });

    /**
     * To-many to fields via getFields() with relation id 3; ScenarioStepCursor applies it after
     * each insert.
     */
    public static final RelationInfo<ScenarioStep, ScenarioField> fieldsRelation = new RelationInfo<>(instance, ScenarioFieldEntityInfo.instance, new ToManyGetter<ScenarioStep>() {
        @Override
        public List<ScenarioField> getToMany(ScenarioStep object) {
            return object.getFields();
        }
    }, 3);
    @Override
    public Class<ScenarioStep> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        return "ScenarioStep";
    }

    @Override
    public int getEntityId() {
        return 16;
    }

    @Override
    public CursorFactory<ScenarioStep> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<ScenarioStep> getIdGetter() {
        return idGetter;
    }

    @Override
    public Property<ScenarioStep>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<ScenarioStep> getIdProperty() {
        return primaryKey;
    }

    @Override
    public String getDbName() {
        return "ScenarioStep";
    }

    /**
     * Also used by ScenarioStepCursor.idOf, so the cursor and the store read ids the same way.
     */
    static final class ScenarioStepIdGetter implements IdGetter<ScenarioStep> {
        @Override
        public long getId(ScenarioStep object) {
            return object.getId();
        }
    }

}
