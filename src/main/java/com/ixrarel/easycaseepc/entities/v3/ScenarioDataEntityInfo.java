/*
 * Registers the ScenarioData entity with ObjectBox: an id, a string payload and a Date, along with
 * the cursor factory and id getter the store uses to write and read rows. One static instance is
 * shared by the Property definitions and by every caller of the getters.
 */
package com.ixrarel.easycaseepc.entities.v3;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

public final class ScenarioDataEntityInfo implements EntityInfo<ScenarioData> {


    public static final Class<ScenarioData> entityClass = ScenarioData.class;

    public static final CursorFactory<ScenarioData> cursorFactory = new ScenarioDataCursor.Factory();

    static final ScenarioDataIdGetter idGetter = new ScenarioDataIdGetter();

    /**
     * Must be initialized before the Property fields, which capture it, since static fields
     * initialize in textual order.
     */
    public final static ScenarioDataEntityInfo instance = new ScenarioDataEntityInfo();

    public static final Property<ScenarioData> idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");

    public static final Property<ScenarioData> dataProperty = new Property<>(instance, 1, 2, String.class, "data");

    /**
     * Date needs no converter here because ObjectBox stores it natively as epoch milliseconds.
     */
    public static final Property<ScenarioData> dateProperty = new Property<>(instance, 2, 3, Date.class, "date");

    @SuppressWarnings("unchecked")
    public final static Property<ScenarioData>[] allProperties = new Property[] {idProperty, dataProperty, dateProperty};

    public final static Property<ScenarioData> primaryKey = idProperty;

    @Override
    public Class<ScenarioData> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        return "ScenarioData";
    }

    @Override
    public int getEntityId() {
        // Entity id 19 in the model, distinct from the other entities in this package, which use
        // 15 to 20.
        return 19;
    }

    @Override
    public CursorFactory<ScenarioData> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<ScenarioData> getIdGetter() {
        return idGetter;
    }

    @Override
    public Property<ScenarioData>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<ScenarioData> getIdProperty() {
        return primaryKey;
    }

    @Override
    public String getDbName() {
        return "ScenarioData";
    }

    static final class ScenarioDataIdGetter implements IdGetter<ScenarioData> {
        @Override
        public long getId(ScenarioData object) {
            return object.getId();
        }
    }

}
