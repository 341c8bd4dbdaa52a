/*
 * Persists Scenario objects into an ObjectBox store. put splits the record over two native calls,
 * because the four string properties fill one call's string slots; two of them are localized maps
 * serialised by MapLocaleStringConverter. It then writes back the new id, attaches the store to
 * the entity and saves pending changes to its steps relation.
 */
package com.ixrarel.easycaseepc.entities.v3;

import com.ixrarel.easycaseepc.util.MapLocaleStringConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Locale;
import java.util.Map;

public final class ScenarioCursor extends Cursor<Scenario> {
   private final static ScenarioEntityInfo.ScenarioIdGetter idGetter =
           ScenarioEntityInfo.idGetter;
   private final static int scenarioIdProperty = ScenarioEntityInfo.scenarioIdProperty.id;
   private final static int labelProperty = ScenarioEntityInfo.labelProperty.id;
   private final static int resumeProperty = ScenarioEntityInfo.resumeProperty.id;
   private final static int sScenarioTypeProperty = ScenarioEntityInfo.sScenarioTypeProperty.id;
   private final static int actionProperty = ScenarioEntityInfo.actionProperty.id;
   private final static int iconProperty = ScenarioEntityInfo.iconProperty.id;
   private final static int orderProperty = ScenarioEntityInfo.orderProperty.id;
   private final static int restrictionsProperty = ScenarioEntityInfo.restrictionsProperty.id;

   /**
    * One converter per map property, used only inside put to turn a Locale-to-String map into the
    * stored string value.
    */
   private final MapLocaleStringConverter labelConverter =
           new MapLocaleStringConverter();
   private final MapLocaleStringConverter resumeConverter =
           new MapLocaleStringConverter();

   public ScenarioCursor(Transaction transaction, long cursor, BoxStore boxStore) {
      super(transaction, cursor, ScenarioEntityInfo.instance, boxStore);
   }

   @Override
   public final long getId(Scenario scenario) {
      return idGetter.getId(scenario);
   }

   @Override
   public final long put(Scenario scenario) {
      // the string properties go first, the last call completes the put and returns the id
      String scenarioId = scenario.getScenarioId();
      int scenarioId_ = scenarioId != null ? scenarioIdProperty : 0;
      Map<Locale, String> label = scenario.getLabel();
      int label_ = label != null ? labelProperty : 0;
      Map<Locale, String> resume = scenario.getResume();
      int resume_ = resume != null ? resumeProperty : 0;
      // Reads the package-private stored name, not getScenarioType, so only a type set through the
      // setter is persisted, as its enum name.
      String sScenarioType = scenario.sScenarioType;
      int sScenarioType_ = sScenarioType != null ? sScenarioTypeProperty : 0;
      // The key is 0 because the id is supplied only with the completing call below. A map is
      // converted only when its property id is non-zero.
      collect400000(cursor, 0, PUT_FLAG_FIRST, scenarioId_, scenarioId, label_, label_ != 0 ? labelConverter.convertToDatabaseValue(label) : null, resume_, resume_ != 0 ? resumeConverter.convertToDatabaseValue(resume) : null, sScenarioType_, sScenarioType);
      String action = scenario.getAction();
      int action_ = action != null ? actionProperty : 0;
      String icon = scenario.getIcon();
      int icon_ = icon != null ? iconProperty : 0;
      // order and the restrictions flag, as 1 or 0, are always written because primitives cannot
      // be null.
      long id = collect313311(cursor, scenario.getId(), PUT_FLAG_COMPLETE, action_, action, icon_, icon, 0, null, 0, null, orderProperty, scenario.getOrder(), restrictionsProperty, scenario.isRestrictions() ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
      scenario.setId(id);
      // Must follow setId: the store reference lets the steps relation load and save through this
      // store.
      attachBoxStore(scenario);
      // Runs once the id is known, so steps added to or removed from the ToMany are linked against
      // this scenario's id.
      checkApplyToManyToDb(scenario.getSteps(), ScenarioStep.class);
      return id;
   }

   private void attachBoxStore(Scenario scenario) {
      scenario.__boxStore = boxStoreForEntities;
   }

   static final class Factory implements CursorFactory<Scenario> {
      @Override
      public Cursor<Scenario> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
         return new ScenarioCursor(tx, cursor, boxStore);
      }
   }
}
