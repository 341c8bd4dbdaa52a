/*
 * Describes the Model entity to the ObjectBox store: its class, cursor factory, id accessor and
 * four persisted properties with their schema ids. One shared singleton serves both uses: queries
 * build conditions from the public Property fields, and the store reaches the same data through
 * the EntityInfo getters.
 */
package com.ixrarel.easycaseepc.entities.v3;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class ModelEntityInfo implements EntityInfo<Model> {


    public static final Class<Model> entityClass = Model.class;

    public static final CursorFactory<Model> cursorFactory = new ModelCursor.Factory();

    static final ModelIdGetter idGetter = new ModelIdGetter();

    /**
     * Created before the properties below because Java runs static initializers top to bottom;
     * each Property keeps a reference to this instance, which would still be null if this line
     * moved after them.
     */
    public final static ModelEntityInfo instance = new ModelEntityInfo();

    public static final Property<Model> idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");

    public static final Property<Model> modelIdProperty = new Property<>(instance, 1, 2, String.class, "modelId");

    public static final Property<Model> epcClassProperty = new Property<>(instance, 2, 3, String.class, "epcClass");

    public static final Property<Model> labelProperty = new Property<>(instance, 3, 4, String.class, "label");

    @SuppressWarnings("unchecked")
    public final static Property<Model>[] allProperties = new Property[] {idProperty, modelIdProperty, epcClassProperty, labelProperty};

    public final static Property<Model> primaryKey = idProperty;

    @Override
    public Class<Model> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        return "Model";
    }

    @Override
    public int getEntityId() {
        return 20;
    }

    @Override
    public CursorFactory<Model> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<Model> getIdGetter() {
        return idGetter;
    }

    @Override
    public Property<Model>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<Model> getIdProperty() {
        return primaryKey;
    }

    @Override
    public String getDbName() {
        return "Model";
    }

    static final class ModelIdGetter implements IdGetter<Model> {
        @Override
        public long getId(Model object) {
            return object.getId();
        }
    }

}
