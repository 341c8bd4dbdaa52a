/*
 * Builds the database schema for seven ObjectBox entities and hands it, with each entity's Java
 * binding, to a BoxStoreBuilder. buildModelBytes runs one define method per entity on a shared
 * ModelBuilder and then serializes the result. createModel wraps those bytes and registers the
 * matching EntityInfo singletons. Every entity, property, index and relation is named by a number
 * plus a long uid, and these pairs must agree with the EntityInfo classes and across entities,
 * because relations point at their targets by pair. The caller still has to configure the returned
 * builder and build it.
 */
package com.ixrarel.easycaseepc.entities;

import com.ixrarel.easycaseepc.entities.v3.ModelEntityInfo;
import com.ixrarel.easycaseepc.entities.v3.ScenarioDataEntityInfo;
import com.ixrarel.easycaseepc.entities.v3.ScenarioEntityInfo;
import com.ixrarel.easycaseepc.entities.v3.ScenarioFieldEntityInfo;
import com.ixrarel.easycaseepc.entities.v3.ScenarioFieldOptionEntityInfo;
import com.ixrarel.easycaseepc.entities.v3.ScenarioStepEntityInfo;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

public class ModelFactory {

    /**
     * Each call serializes the model again and returns a fresh builder, since nothing is cached.
     * Each of the seven entities defined in buildModelBytes is registered here once.
     */
    public static BoxStoreBuilder createModel() {
        BoxStoreBuilder modelBuilder = new BoxStoreBuilder(buildModelBytes());
        // Each EntityInfo must report the same name and entity number as its define method. For
        // example, UserDataV2EntityInfo returns the name UserDataV2 and id 2, which matches
        // defineUserDataV2.
        modelBuilder.entity(UserDataV2EntityInfo.instance);
        modelBuilder.entity(ScenarioEntityInfo.instance);
        modelBuilder.entity(ModelEntityInfo.instance);
        modelBuilder.entity(ScenarioDataEntityInfo.instance);
        modelBuilder.entity(ScenarioStepEntityInfo.instance);
        modelBuilder.entity(ScenarioFieldOptionEntityInfo.instance);
        modelBuilder.entity(ScenarioFieldEntityInfo.instance);
        return modelBuilder;
    }

    // Serializes the database model with the ids and uids of all entities, properties and relations.
    private static byte[] buildModelBytes() {
        // One builder collects every entity description. Each define method closes its entity with
        // entityDone, so the next define call starts on a finished builder.
        ModelBuilder modelBuilder = new ModelBuilder();
        // These three pairs repeat the highest numbers used below: Model's entity pair (20), the
        // pair modelId passes to indexId (9), and the fields relation pair (3). A new entity, index pair or
        // relation with a higher number means updating them.
        modelBuilder.lastEntityId(20, 4736744745968774900L);
        modelBuilder.lastIndexId(9, 1125726756182549981L);
        modelBuilder.lastRelationId(3, 6244393223422644799L);
        defineUserDataV2(modelBuilder);
        defineScenario(modelBuilder);
        defineModel(modelBuilder);
        defineScenarioData(modelBuilder);
        defineScenarioStep(modelBuilder);
        defineScenarioFieldOption(modelBuilder);
        defineScenarioField(modelBuilder);
        // build serializes the collected descriptions into the byte form that the BoxStoreBuilder
        // constructor in createModel takes.
        return modelBuilder.build();
    }

    /**
     * Defines the key-value settings table behind UserDataV2, whose key column holds an EUserExt
     * name as a String through EUserExt.Converter.
     */
    private static void defineUserDataV2(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UserDataV2");
                // Entity number 2 matches UserDataV2EntityInfo.getEntityId(). The second pair equals the
                // pair of the highest-numbered property (value, 3), and every define method below
                // follows the same rule.
                entityBuilder.id(2, 3129688963393030441L).lastPropertyId(3, 5902922888189132096L);
                // For every entity here, objects are created through a no-argument constructor and
                // then filled property by property when read.
                entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
                // ID_SELF_ASSIGNABLE appears only on this id. A UserDataV2 put with a nonzero id
                // that is not stored yet keeps that id instead of failing, while id 0 still gets a
                // new one.
                entityBuilder.property("id", PropertyType.Long).id(1, 3184765066153929224L).flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
                // key and value carry no flags, so either may be null, and UserDataV2Cursor skips
                // a null one when writing.
                entityBuilder.property("key", PropertyType.String).id(2, 4480989268437565921L);
                entityBuilder.property("value", PropertyType.String).id(3, 5902922888189132096L);
                entityBuilder.entityDone();
    }

    private static void defineScenario(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Scenario");
                entityBuilder.id(15, 2789323810187616852L).lastPropertyId(9, 3740538586362127441L);
                entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
                entityBuilder.property("id", PropertyType.Long).id(1, 7970067096408034385L).flags(PropertyFlags.ID);
                // Every indexId pair on a property uses a number from 1 to 9, none repeated across the
                // model. The highest, 9, is the one repeated in buildModelBytes.
                entityBuilder.property("scenarioId", PropertyType.String).id(2, 1138496232922656064L).flags(PropertyFlags.INDEX_HASH | PropertyFlags.UNIQUE).indexId(1, 2222632496642206458L);
                entityBuilder.property("label", PropertyType.String).id(3, 4391618798494193631L);
                entityBuilder.property("resume", PropertyType.String).id(4, 7267334522527698202L);
                entityBuilder.property("sScenarioType", PropertyType.String).id(5, 7552779284422202142L);
                entityBuilder.property("action", PropertyType.String).id(6, 1990313982803851254L);
                entityBuilder.property("icon", PropertyType.String).id(7, 7138204992348441770L);
                // Every int and bool property in the model, like order and restrictions here, is
                // marked NOT_NULL.
                entityBuilder.property("order", PropertyType.Int).id(8, 8379175961751394472L).flags(PropertyFlags.NOT_NULL);
                entityBuilder.property("restrictions", PropertyType.Bool).id(9, 3740538586362127441L).flags(PropertyFlags.NOT_NULL);
                // Defines a standalone to-many relation with relation pair 1, followed by the
                // target's entity pair. That target pair must equal the one ScenarioStep gets in
                // defineScenarioStep: 16 with the same uid.
                entityBuilder.relation("steps", 1, 3010504445571679586L, 16, 5702506902905507409L);
                entityBuilder.entityDone();
    }

    private static void defineModel(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Model");
                entityBuilder.id(20, 4736744745968774900L).lastPropertyId(4, 4422534378391613405L);
                entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
                entityBuilder.property("id", PropertyType.Long).id(1, 2942486261945081668L).flags(PropertyFlags.ID);
                entityBuilder.property("modelId", PropertyType.String).id(2, 8495868377991242030L).flags(PropertyFlags.INDEX_HASH | PropertyFlags.UNIQUE).indexId(9, 1125726756182549981L);
                entityBuilder.property("epcClass", PropertyType.String).id(3, 2561709617835146856L);
                entityBuilder.property("label", PropertyType.String).id(4, 4422534378391613405L);
                entityBuilder.entityDone();
    }

    private static void defineScenarioData(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ScenarioData");
                entityBuilder.id(19, 9040705673548924563L).lastPropertyId(3, 4509586021544521305L);
                entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
                entityBuilder.property("id", PropertyType.Long).id(1, 1149565961230677525L).flags(PropertyFlags.ID);
                entityBuilder.property("data", PropertyType.String).id(2, 7785936754497860573L);
                // PropertyType.Date keeps the value as a point in time in milliseconds and reads
                // it back as a java.util.Date.
                entityBuilder.property("date", PropertyType.Date).id(3, 4509586021544521305L);
                entityBuilder.entityDone();
    }

    private static void defineScenarioStep(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ScenarioStep");
                entityBuilder.id(16, 5702506902905507409L).lastPropertyId(6, 1108153681979607053L);
                entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
                entityBuilder.property("id", PropertyType.Long).id(1, 6656211870286406458L).flags(PropertyFlags.ID);
                // Property numbers need not follow listing order. stepId uses 5, resume uses 3,
                // and number 2 belongs to the scenarioId relation below. Each number stays unique
                // within its entity.
                entityBuilder.property("stepId", PropertyType.String).id(5, 6286171390692787943L).flags(PropertyFlags.INDEX_HASH | PropertyFlags.UNIQUE).indexId(7, 5700823394175450396L);
                entityBuilder.property("resume", PropertyType.String).id(3, 1448497862496542659L);
                entityBuilder.property("order", PropertyType.Int).id(4, 7106380802313107486L).flags(PropertyFlags.NOT_NULL);
                entityBuilder.property("repeatable", PropertyType.Bool).id(6, 1108153681979607053L).flags(PropertyFlags.NOT_NULL);
                // To-one link to Scenario: the stored column scenarioId holds the target's id,
                // while the Java side is the relation field scenario, so VIRTUAL marks a column
                // with no field of its own. INDEXED with INDEX_PARTIAL_SKIP_ZERO indexes the link
                // but leaves out rows whose id is 0, meaning no target. ScenarioFieldOption's
                // fieldId and ScenarioField's stepId are built the same way.
                entityBuilder.property("scenarioId", "Scenario", "scenario", PropertyType.Relation).id(2, 458209207873158266L).flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO).indexId(5, 8021046544956121496L);
                // Points at ScenarioField by its entity pair 17, so any change to that pair in
                // defineScenarioField must be made here too.
                entityBuilder.relation("fields", 3, 6244393223422644799L, 17, 2656028456820981216L);
                entityBuilder.entityDone();
    }

    private static void defineScenarioFieldOption(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ScenarioFieldOption");
                entityBuilder.id(18, 1385111264552971270L).lastPropertyId(7, 8878018568877784725L);
                entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
                entityBuilder.property("id", PropertyType.Long).id(1, 1296227923428846435L).flags(PropertyFlags.ID);
                entityBuilder.property("optionId", PropertyType.String).id(2, 7713209904529158400L).flags(PropertyFlags.INDEX_HASH | PropertyFlags.UNIQUE).indexId(8, 559204399897093473L);
                entityBuilder.property("sType", PropertyType.String).id(3, 5408297868982798431L);
                entityBuilder.property("label", PropertyType.String).id(4, 5184868992849856519L);
                entityBuilder.property("value", PropertyType.String).id(5, 4515152878662134816L);
                // order takes number 7 and is listed after value (5), because 6 is taken by the
                // fieldId relation.
                entityBuilder.property("order", PropertyType.Int).id(7, 8878018568877784725L).flags(PropertyFlags.NOT_NULL);
                entityBuilder.property("fieldId", "ScenarioField", "field", PropertyType.Relation).id(6, 6410682425129057291L).flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO).indexId(4, 5201590244262518878L);
                entityBuilder.entityDone();
    }

    private static void defineScenarioField(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ScenarioField");
                entityBuilder.id(17, 2656028456820981216L).lastPropertyId(13, 1610280527036200933L);
                entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
                entityBuilder.property("id", PropertyType.Long).id(1, 7871830694279754309L).flags(PropertyFlags.ID);
                entityBuilder.property("fieldId", PropertyType.String).id(2, 815220442873921437L).flags(PropertyFlags.INDEX_HASH | PropertyFlags.UNIQUE).indexId(6, 1208962723155519057L);
                entityBuilder.property("label", PropertyType.String).id(3, 3127864139799940715L);
                entityBuilder.property("order", PropertyType.Int).id(4, 7338374637728968394L).flags(PropertyFlags.NOT_NULL);
                entityBuilder.property("sType", PropertyType.String).id(5, 5246992636772663965L);
                entityBuilder.property("required", PropertyType.Bool).id(6, 4652604871711104685L).flags(PropertyFlags.NOT_NULL);
                // The numbers jump from 6 to 8 because 7 is the stepId relation listed last.
                // sEpcisData and epcisDataKey are plain nullable strings.
                entityBuilder.property("sEpcisData", PropertyType.String).id(8, 2925025661917587185L);
                entityBuilder.property("epcisDataKey", PropertyType.String).id(9, 7613581676732599622L);
                entityBuilder.property("duplicated", PropertyType.Bool).id(10, 6867552060915292497L).flags(PropertyFlags.NOT_NULL);
                entityBuilder.property("hidden", PropertyType.Bool).id(11, 958627240740159165L).flags(PropertyFlags.NOT_NULL);
                entityBuilder.property("readOnly", PropertyType.Bool).id(12, 2101644263213412020L).flags(PropertyFlags.NOT_NULL);
                entityBuilder.property("excludeAutocomplete", PropertyType.Bool).id(13, 1610280527036200933L).flags(PropertyFlags.NOT_NULL);
                entityBuilder.property("stepId", "ScenarioStep", "step", PropertyType.Relation).id(7, 4517127667856943707L).flags(PropertyFlags.NOT_NULL | PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO).indexId(2, 2877319184397806893L);
                // options points at ScenarioFieldOption's entity pair 18 with relation pair 2.
                // ScenarioFieldOption also links back through its own fieldId to-one property.
                entityBuilder.relation("options", 2, 5752385198754010162L, 18, 1385111264552971270L);
                entityBuilder.entityDone();
    }
}
