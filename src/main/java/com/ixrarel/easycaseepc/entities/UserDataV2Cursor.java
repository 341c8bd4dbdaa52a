/*
 * Writes UserDataV2 objects into the database through one native collect call, converting the
 * EUserExt key to its name first. The Factory lets the store create a cursor per transaction. The
 * static property ids come from UserDataV2EntityInfo, so both classes must agree on numbering.
 */
package com.ixrarel.easycaseepc.entities;

import com.ixrarel.easycaseepc.constants.EUserExt;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class UserDataV2Cursor extends Cursor<UserDataV2> {
    private final EUserExt.Converter converter = new EUserExt.Converter();

    static final class Factory implements CursorFactory<UserDataV2> {
        @Override
        public Cursor<UserDataV2> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserDataV2Cursor(tx, cursor, boxStore);
        }
    }

    private static final UserDataV2EntityInfo.UserDataV2IdGetter idGetter = UserDataV2EntityInfo.idGetter;

    private final static int keyPropertyId = UserDataV2EntityInfo.keyProperty.id;
    private final static int valuePropertyId = UserDataV2EntityInfo.valueProperty.id;

    public UserDataV2Cursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserDataV2EntityInfo.instance, boxStore);
    }

    // Stores the entity through the cursor.
    @Override
    public long put(UserDataV2 entity) {
        return putEntity(entity);
    }

    // Returns the id of the entity.
    @Override
    public long getId(UserDataV2 entity) {
        return idOf(entity);
    }

    public final long idOf(UserDataV2 entity) {
        return idGetter.getId(entity);
    }

    /** Inserts or updates the entity and stores the id it was given. */
    public final long putEntity(UserDataV2 entity) {
        EUserExt key = entity.getKey();
        // A property id of 0 tells collect313311 to skip that slot, so a null key or value is left
        // out rather than stored. For example, key DEVICE_LABEL with a null value sends property 2
        // with "DEVICE_LABEL" and slot 0 for value.
        int itKey = key != null ? keyPropertyId : 0;
        String value = entity.getValue();
        int itValue = value != null ? valuePropertyId : 0;

        // Every unused string, byte, long, int, float and double slot is passed with id 0.
        // PUT_FLAG_FIRST with PUT_FLAG_COMPLETE means this single call carries the whole object.
        long id = collect313311(cursor, entity.getId(),
                PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, itKey, itKey != 0 ? converter.convertToDatabaseValue(key) : null,
                itValue, value , 0, null, 0, null,
                0, 0L, 0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        // The returned id is written back, so a new object goes from 0 to its assigned id and
        // later puts update the same row.
        entity.setId(id);
        return id;
    }
}
