/*
 * Writes ScenarioStep objects into an ObjectBox cursor. A put first saves a pending scenario
 * target and encodes the localized resume map. It then sends all columns in one native call,
 * stores the returned id on the entity and persists its fields list. Property ids are read once
 * from ScenarioStepEntityInfo into statics, and the factory at the end is the one that class hands
 * to the store.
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

public final class ScenarioStepCursor extends io.objectbox.Cursor<ScenarioStep> {
    /**
     * One converter per cursor turns the Map<Locale, String> resume into its stored string form.
     */
    private final MapLocaleStringConverter converter = new MapLocaleStringConverter();

    private static final ScenarioStepEntityInfo.ScenarioStepIdGetter idGetter = ScenarioStepEntityInfo.idGetter;
    private static final int stepIdPropertyId = ScenarioStepEntityInfo.stepIdProperty.id;
    private static final int resumePropertyId = ScenarioStepEntityInfo.resumeProperty.id;
    private static final int orderPropertyId = ScenarioStepEntityInfo.orderProperty.id;
    private static final int repeatablePropertyId = ScenarioStepEntityInfo.repeatableProperty.id;
    private static final int scenarioIdPropertyId = ScenarioStepEntityInfo.scenarioIdProperty.id;

@Override
public long put(ScenarioStep entity) {
    return insert(entity);
}

@Override
public long getId(ScenarioStep entity) {
    return idOf(entity);
}

    public ScenarioStepCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ScenarioStepEntityInfo.instance, boxStore);
    }

    public final long idOf(ScenarioStep entity) {
        return idGetter.getId(entity);
    }

    public final long insert(ScenarioStep entity) {
        ToOne<Scenario> relationScenario = entity.scenario;
        // Puts an unsaved Scenario target first so it has an id before getTargetId() is read for
        // the scenarioId column. The target cursor is closed in finally even if that put fails.
        if (relationScenario != null && relationScenario.internalRequiresPutTarget()) {
            Cursor<Scenario> targetCursor = getRelationTargetCursor(Scenario.class);
            try {
                relationScenario.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        String stepIdValue = entity.getStepId();
        // A property id of 0 marks the slot as empty, so a null stepId or resume leaves the column
        // unset rather than written; for example, a null resume passes 0 and null.
        int __stepIdPropertyId = stepIdValue != null ? stepIdPropertyId : 0;
        Map<Locale, String> resumeValue = entity.getResume();
        int __resumePropertyId = resumeValue != null ? resumePropertyId : 0;
        String resumeDbValue = resumeValue != null ? converter.convertToDatabaseValue(resumeValue) : null;
        // Unused string, long, int, float and double slots are passed as zero
        long id = collect313311(cursor,
                entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __stepIdPropertyId, stepIdValue,
                __resumePropertyId, resumeDbValue,
                0, null,
                0, null,
                scenarioIdPropertyId, entity.scenario.getTargetId(),
                orderPropertyId, entity.getOrder(),
                repeatablePropertyId, entity.isRepeatable() ? 1 : 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0.0F,
                0, 0.0);
        // Writes back the id the store returned, which for a new entity with id 0 is the newly
        // assigned one.
        entity.setId(id);

        // Gives the entity the store reference that its relation lists rely on after this call.
        attachBoxStore(entity);

        // Runs after setId because the fields list is applied to the database against this step's
        // id.
        checkApplyToManyToDb(entity.getFields(), ScenarioField.class);

        return id;
    }

    private void attachBoxStore(ScenarioStep entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    static final class ScenarioStepCursorFactory implements CursorFactory<ScenarioStep> {
        @Override
        public Cursor<ScenarioStep> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ScenarioStepCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
