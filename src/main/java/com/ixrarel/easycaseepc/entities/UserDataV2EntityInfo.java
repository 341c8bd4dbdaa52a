/*
 * Describes UserDataV2 to ObjectBox: its name, entity number 2, the three properties with their
 * numbers, the id getter and the cursor factory. The numbers mirror defineUserDataV2 in
 * ModelFactory, and UserDataV2Cursor reads its property ids from these Property objects.
 */
package com.ixrarel.easycaseepc.entities;

import com.ixrarel.easycaseepc.constants.EUserExt;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class UserDataV2EntityInfo implements EntityInfo<UserDataV2> {

    public static final Class<UserDataV2> entityClass = UserDataV2.class;
    public static final CursorFactory<UserDataV2> cursorFactory = new UserDataV2Cursor.Factory();

    static final UserDataV2IdGetter idGetter = new UserDataV2IdGetter();

    /**
     * instance must stay above the Property fields, because static fields initialize in listed
     * order and each Property takes instance as its entity, which would otherwise still be null.
     */
    public static final UserDataV2EntityInfo instance = new UserDataV2EntityInfo();

    public static final Property<UserDataV2> idProperty = new Property<UserDataV2>(instance, 0, 1, long.class, "id", true, "id");

    /**
     * This property has ordinal 1 and number 2. It is stored as a String and exposed as an
     * EUserExt through EUserExt.Converter, so the column holds names such as WS_URL.
     */
    public static final Property<UserDataV2> keyProperty = new Property<UserDataV2>(instance, 1, 2, String.class, "key", false, "key",  EUserExt.Converter.class, EUserExt.class);

    public static final Property<UserDataV2> valueProperty = new Property<UserDataV2>(instance, 2, 3, String.class, "value");


    /**
     * The array order follows each property's ordinal (0, 1, 2).
     */
    public static final Property<UserDataV2>[] allProperties = new Property[]{
        idProperty,
        keyProperty,
        valueProperty
        };

    public static final Property<UserDataV2> primaryKey = idProperty;


    @Override
    public String getEntityName() {
        return "UserDataV2";
    }

    @Override
    public int getEntityId() {
            return 2;
        }

    @Override
    public String getDbName() {
        return "UserDataV2";
    }

    @Override
    public Class<UserDataV2> getEntityClass() {
        return entityClass;
    }


    @Override
    public Property<UserDataV2>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<UserDataV2> getIdProperty() {
        return primaryKey;
    }

    @Override
    public IdGetter<UserDataV2> getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<UserDataV2> getCursorFactory() {
        return cursorFactory;
    }

    static final class UserDataV2IdGetter implements IdGetter<UserDataV2> {
        @Override
        public long getId(UserDataV2 object) {
            return object.getId();
        }
    }

}
