/*
 * Persists ScenarioFieldOption objects into an ObjectBox store. put first saves a pending target
 * field. It then writes four string properties, including the serialised label, in an opening
 * call, and the field id and order in a completing call that returns the id. The id is copied back
 * before the store is attached.
 */
package com.ixrarel.easycaseepc.entities.v3;

import com.ixrarel.easycaseepc.util.MapLocaleStringConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.Locale;
import java.util.Map;

public final class ScenarioFieldOptionCursor
        extends Cursor<ScenarioFieldOption> {
  private final static ScenarioFieldOptionEntityInfo.ScenarioFieldOptionIdGetter idGetter = ScenarioFieldOptionEntityInfo.idGetter;

  private final static int optionIdProperty = ScenarioFieldOptionEntityInfo.optionIdProperty.id;

  private final static int typeProperty = ScenarioFieldOptionEntityInfo.sTypeProperty.id;

  private final static int labelProperty = ScenarioFieldOptionEntityInfo.labelProperty.id;

  private final static int valueProperty = ScenarioFieldOptionEntityInfo.valueProperty.id;

  private final static int orderProperty = ScenarioFieldOptionEntityInfo.orderProperty.id;

  private final static int fieldIdProperty = ScenarioFieldOptionEntityInfo.fieldIdProperty.id;

  private final MapLocaleStringConverter labelConverter =
          new MapLocaleStringConverter();

  public ScenarioFieldOptionCursor(Transaction tx, long cursor,
                                   BoxStore boxStore) {
    super(tx, cursor, ScenarioFieldOptionEntityInfo.instance, boxStore);
  }

  @Override
  public final long getId(ScenarioFieldOption object) {
    return idGetter.getId(object);
  }

  @Override
  public final long put(ScenarioFieldOption object) {
    // first do ToOne relations, so we get their IDs for our properties
    ToOne<ScenarioField> field = object.field;
    // A target that needs a put, such as an unsaved field, is stored first so its id can be
    // written as fieldId. The target cursor is closed in finally even on failure.
    if (field != null && field.internalRequiresPutTarget()) {
      Cursor targetCursor = getRelationTargetCursor(ScenarioField.class);
      try {
        field.internalPutTarget(targetCursor);
      } finally {
        targetCursor.close();
      }
    }
    String optionId = object.getOptionId();
    int optionIdKey = optionId != null ? ScenarioFieldOptionCursor.optionIdProperty : 0;
    // Reads the stored name, so only types set through setType are written.
    String type = object.sType;
    int typeKey = type != null ? ScenarioFieldOptionCursor.typeProperty : 0;
    Map<Locale, String> label = object.getLabel();
    int labelKey = label != null ? ScenarioFieldOptionCursor.labelProperty : 0;
    String value = object.getValue();
    int valueKey = value != null ? ScenarioFieldOptionCursor.valueProperty : 0;
    // The four strings fill one call's string slots. The key is 0 because the entity id goes with
    // the completing call.
    collect400000(cursor, 0, PUT_FLAG_FIRST, optionIdKey, optionId, typeKey, type, labelKey, labelKey != 0 ? labelConverter.convertToDatabaseValue(label) : null, valueKey, value);
    // fieldId takes the target's id, 0 when no field is linked, and order is always written
    // because it is a primitive.
    long id = collect313311(cursor, object.getId(), PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null, fieldIdProperty, object.field.getTargetId(), orderProperty, object.getOrder(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    object.setId(id);

    // After setId, so the field relation can resolve through this store.
    attachBoxStore(object);

    return id;
  }

  private void attachBoxStore(ScenarioFieldOption object) {
    object.__boxStore = boxStoreForEntities;
  }

  static final class Factory implements CursorFactory<ScenarioFieldOption> {
    @Override
    public Cursor<ScenarioFieldOption> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new ScenarioFieldOptionCursor(tx, cursor, boxStore);
    }
  }
}
