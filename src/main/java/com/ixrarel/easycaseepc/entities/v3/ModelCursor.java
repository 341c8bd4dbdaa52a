/*
 * Writes Model objects into an ObjectBox store. The property ids are read once from
 * ModelEntityInfo into static fields. put packs the three strings into one native collect call
 * that both opens and completes the record, then copies the returned id back onto the Model. The
 * nested Factory lets the store create this cursor for a transaction.
 */
package com.ixrarel.easycaseepc.entities.v3;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ModelCursor extends Cursor<Model> {
   private final static ModelEntityInfo.ModelIdGetter idGetter =
           ModelEntityInfo.idGetter;
   private final static int modelIdProperty = ModelEntityInfo.modelIdProperty.id;
   private final static int epcClassProperty = ModelEntityInfo.epcClassProperty.id;
   private final static int labelProperty = ModelEntityInfo.labelProperty.id;

   public ModelCursor(Transaction transaction, long cursor, BoxStore boxStore) {
      super(transaction, cursor, ModelEntityInfo.instance, boxStore);
   }

   @Override
   public final long getId(Model model) {
      return idGetter.getId(model);
   }

   @Override
   public final long put(Model model) {
      // a property id of 0 tells the store to skip a null value
      String modelId = model.getModelId();
      int modelId_ = modelId != null ? modelIdProperty : 0;
      String epcClass = model.getEpcClass();
      int epcClass_ = epcClass != null ? epcClassProperty : 0;
      String label = model.getLabel();
      int label_ = label != null ? labelProperty : 0;
      // All three strings fit the string slots of one call, so FIRST and COMPLETE are combined. An
      // id of 0 from getId asks the store for a new id, while a non-zero id overwrites that
      // record.
      long id = collect313311(cursor, model.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, modelId_, modelId, epcClass_, epcClass, label_, label, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
      model.setId(id);
      return id;
   }

   static final class Factory implements CursorFactory<Model> {
      @Override
      public Cursor<Model> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
         return new ModelCursor(tx, cursor, boxStore);
      }
   }
}
