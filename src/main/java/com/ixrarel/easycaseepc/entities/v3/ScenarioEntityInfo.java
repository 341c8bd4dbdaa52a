/*
 * Declares how Scenario objects map to ObjectBox storage. It has nine properties, and two of them
 * are localized maps stored as strings through MapLocaleStringConverter. It also holds a to-many
 * link to ScenarioStep. The store uses the static singleton and its getters to build cursors and
 * read ids, while queries and relation code use the public Property and RelationInfo fields. The
 * steps relation points at ScenarioStepEntityInfo.instance, so that class's statics are
 * initialized when this one is first used.
 */
package com.ixrarel.easycaseepc.entities.v3;

import com.ixrarel.easycaseepc.util.MapLocaleStringConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.List;
import java.util.Map;

public final class ScenarioEntityInfo implements EntityInfo<Scenario> {


    public static final Class<Scenario> entityClass = Scenario.class;

    public static final CursorFactory<Scenario> cursorFactory = new ScenarioCursor.Factory();

    static final ScenarioIdGetter idGetter = new ScenarioIdGetter();

    public final static ScenarioEntityInfo instance = new ScenarioEntityInfo();

    public static final Property<Scenario> idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");

    public static final Property<Scenario> scenarioIdProperty = new Property<>(instance, 1, 2, String.class, "scenarioId");

    /**
     * The entity field is a Map from locale to text, but the column is a String. The converter
     * class turns the map into one string on write and back on read, and Map.class names the
     * entity-side type.
     */
    public static final Property<Scenario> labelProperty = new Property<>(instance, 2, 3, String.class, "label", false, "label", MapLocaleStringConverter.class, Map.class);

    public static final Property<Scenario> resumeProperty = new Property<>(instance, 3, 4, String.class, "resume", false, "resume", MapLocaleStringConverter.class, Map.class);

    public static final Property<Scenario> sScenarioTypeProperty = new Property<>(instance, 4, 5, String.class, "sScenarioType");

    public static final Property<Scenario> actionProperty = new Property<>(instance, 5, 6, String.class, "action");

    public static final Property<Scenario> iconProperty = new Property<>(instance, 6, 7, String.class, "icon");

    public static final Property<Scenario> orderProperty = new Property<>(instance, 7, 8, int.class, "order");

    public static final Property<Scenario> restrictionsProperty = new Property<>(instance, 8, 9, boolean.class, "restrictions");

    @SuppressWarnings("unchecked")
    public final static Property<Scenario>[] allProperties = new Property[] {idProperty, scenarioIdProperty, labelProperty, resumeProperty, sScenarioTypeProperty, actionProperty, iconProperty, orderProperty, restrictionsProperty};

    /**
     * Same object as idProperty, so getIdProperty() and queries on the id agree.
     */
    public final static Property<Scenario> primaryKey = idProperty;

    /**
     * Standalone to-many from a scenario to its steps, read through getSteps(). The trailing 1 is
     * this relation's id in the model, not a property id. This link is separate from the
     * scenarioId foreign key that ScenarioStep keeps for its own ToOne.
     */
    public static final RelationInfo<Scenario, ScenarioStep> stepsRelation = new RelationInfo<>(instance, ScenarioStepEntityInfo.instance, new ToManyGetter<Scenario>() {
        @Override
        public List<ScenarioStep> getToMany(Scenario object) {
            return object.getSteps();
        }
    }, 1);
    @Override
    public Class<Scenario> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        return "Scenario";
    }

    @Override
    public int getEntityId() {
        return 15;
    }

    @Override
    public CursorFactory<Scenario> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<Scenario> getIdGetter() {
        return idGetter;
    }

    @Override
    public Property<Scenario>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<Scenario> getIdProperty() {
        return primaryKey;
    }

    @Override
    public String getDbName() {
        return "Scenario";
    }

    static final class ScenarioIdGetter implements IdGetter<Scenario> {
        @Override
        public long getId(Scenario object) {
            return object.getId();
        }
    }

}
