/*
 * Persists ScenarioField objects into an ObjectBox store. put first saves a pending target step so
 * its id is available. It then spreads the properties over three native calls: the strings with
 * the serialised label, then the step id, order and flags, and finally the exclusion flag with the
 * entity id. After the id comes back, it attaches the store and saves pending option links.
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

public final class ScenarioFieldCursor extends Cursor<ScenarioField> {
  private final static ScenarioFieldEntityInfo.ScenarioFieldIdGetter idGetter = ScenarioFieldEntityInfo.idGetter;

  private final static int fieldIdProperty = ScenarioFieldEntityInfo.fieldIdProperty.id;

  private final static int labelProperty = ScenarioFieldEntityInfo.labelProperty.id;

  private final static int orderProperty = ScenarioFieldEntityInfo.orderProperty.id;

  private final static int typeProperty = ScenarioFieldEntityInfo.sTypeProperty.id;

  private final static int requiredProperty = ScenarioFieldEntityInfo.requiredProperty.id;

  private final static int epcisDataProperty = ScenarioFieldEntityInfo.sEpcisDataProperty.id;

  private final static int epcisDataKeyProperty = ScenarioFieldEntityInfo.epcisDataKeyProperty.id;

  private final static int duplicatedProperty = ScenarioFieldEntityInfo.duplicatedProperty.id;

  private final static int hiddenProperty = ScenarioFieldEntityInfo.hiddenProperty.id;

  private final static int readOnlyProperty = ScenarioFieldEntityInfo.readOnlyProperty.id;

  private final static int excludeAutocompleteProperty = ScenarioFieldEntityInfo.excludeAutocompleteProperty.id;

  private final static int stepIdProperty = ScenarioFieldEntityInfo.stepIdProperty.id;

  private final MapLocaleStringConverter labelConverter = new MapLocaleStringConverter();

  public ScenarioFieldCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, ScenarioFieldEntityInfo.instance, boxStore);
  }

  @Override
  public final long getId(ScenarioField object) {
    return idGetter.getId(object);
  }

  @Override
  public final long put(ScenarioField object) {
    // first do ToOne relations, so we get their IDs for our properties
    ToOne<ScenarioStep> step = object.step;
    // The target is put only when the ToOne says it needs one, for example an unsaved step. Its
    // cursor is closed in finally even if the put throws.
    if (step != null && step.internalRequiresPutTarget()) {
      Cursor targetCursor = getRelationTargetCursor(ScenarioStep.class);
      try {
        step.internalPutTarget(targetCursor);
      } finally {
        targetCursor.close();
      }
    }
    String fieldId = object.getFieldId();
    int fieldIdKey = fieldId != null ? ScenarioFieldCursor.fieldIdProperty : 0;
    Map<Locale, String> label = object.getLabel();
    int labelKey = label != null ? ScenarioFieldCursor.labelProperty : 0;
    // The stored enum names are read directly, so only values set through setType and setEpcisData
    // reach the store.
    String type = object.sType;
    int typeKey = type != null ? ScenarioFieldCursor.typeProperty : 0;
    String epcisData = object.sEpcisData;
    int epcisDataKey = epcisData != null ? ScenarioFieldCursor.epcisDataProperty : 0;
    // Opens the record with key 0; the entity id is passed only with the completing call.
    collect400000(cursor, 0, PUT_FLAG_FIRST,
            fieldIdKey, fieldId, labelKey, labelKey != 0 ? labelConverter.convertToDatabaseValue(label) : null, typeKey, type, epcisDataKey, epcisData);
    String epcisDataKey_ = object.getEpcisDataKey();
    int epcisDataKey__ = epcisDataKey_ != null ? ScenarioFieldCursor.epcisDataKeyProperty : 0;
    // Middle call with flags 0. It uses all the long and int slots, for stepId, order, required,
    // duplicated, hidden and readOnly, which is why excludeAutocomplete spills into a third call.
    // No linked step gives a target id of 0.
    collect313311(cursor, 0, 0,
            epcisDataKey__, epcisDataKey_, 0, null, 0, null, 0, null, stepIdProperty, object.step.getTargetId(), orderProperty, object.getOrder(), requiredProperty, object.isRequired() ? 1 : 0, duplicatedProperty, object.isDuplicated() ? 1 : 0, hiddenProperty, object.isHidden() ? 1 : 0, readOnlyProperty, object.isReadOnly() ? 1 : 0, 0, 0, 0, 0);
    // Booleans are written as 1 or 0. This call completes the put and returns the id; an entity id
    // of 0 makes the store create a new record.
    long id = collect004000(cursor, object.getId(), PUT_FLAG_COMPLETE, excludeAutocompleteProperty, object.isExcludeAutocomplete() ? 1 : 0, 0, 0, 0, 0, 0, 0);
    object.setId(id);

    // Must follow setId so the relations on this field resolve through this store.
    attachBoxStore(object);

    // Applied only once the id exists, so option links point at this field.
    checkApplyToManyToDb(object.getOptions(), ScenarioFieldOption.class);

    return id;
  }

  private void attachBoxStore(ScenarioField object) {
    object.__boxStore = boxStoreForEntities;
  }

  static final class Factory implements CursorFactory<ScenarioField> {
    @Override
    public Cursor<ScenarioField> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new ScenarioFieldCursor(tx, cursor, boxStore);
    }
  }
}
