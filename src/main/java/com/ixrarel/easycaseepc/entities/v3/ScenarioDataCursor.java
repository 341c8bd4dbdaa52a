/*
 * Persists ScenarioData objects into an ObjectBox store in a single native call that opens and
 * completes the record, then copies the returned id onto the object. The Factory creates one
 * cursor per transaction.
 */
package com.ixrarel.easycaseepc.entities.v3;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class ScenarioDataCursor extends Cursor<ScenarioData> {
   private final static ScenarioDataEntityInfo.ScenarioDataIdGetter idGetter =
           ScenarioDataEntityInfo.idGetter;
   private final static int dataProperty = ScenarioDataEntityInfo.dataProperty.id;
   private final static int dateProperty = ScenarioDataEntityInfo.dateProperty.id;

   public ScenarioDataCursor(Transaction transaction, long cursor,
                             BoxStore boxStore) {
      super(transaction, cursor, ScenarioDataEntityInfo.instance, boxStore);
   }

   @Override
   public final long getId(ScenarioData scenarioData) {
      return idGetter.getId(scenarioData);
   }

   @Override
   public final long put(ScenarioData scenarioData) {
      String data = scenarioData.getData();
      int data_ = data != null ? dataProperty : 0;
      Date date = scenarioData.getDate();
      int date_ = date != null ? dateProperty : 0;
      // The date goes in a long slot as epoch milliseconds from getTime: a Date 1000 ms past the
      // epoch stores 1000. A null date gets property id 0 and is skipped.
      long id = collect313311(cursor, scenarioData.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, data_, data, 0, null, 0, null, 0, null, date_, date_ != 0 ? date.getTime() : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
      scenarioData.setId(id);
      return id;
   }

   static final class Factory implements CursorFactory<ScenarioData> {
      @Override
      public Cursor<ScenarioData> createCursor(Transaction tx, long cursor,
                                               BoxStore boxStore) {
         return new ScenarioDataCursor(tx, cursor, boxStore);
      }
   }
}
