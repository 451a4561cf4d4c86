package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.future.modelling.ModellingOutput;
import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputOperationType;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.publishmodel.PublishModel;
import com.vallalor.loom.lang.api.publishmodel.PublishToThirdPartyServerModel;
import com.vallalor.loom.lang.api.utils.SystemUseUtils;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * Wraps a previous entity with how it is materialized. Row limit and associated node ids always
 * come from previous. Random sampling is always off and sampling is always TOP_N.
 */
@Immutable
public class MaterializedEntity extends Entity {
    private final MaterializationLevel materializationLevel;
    private final OutputOperationType outputOperationType;
    // This is the logical representation of the original data and is used as input to the physicalModel.
    private final Entity previous;
    // This is the physical representation of the original data.
    // It represents the physical location that was used to materialize the data.
    private final PhysicalModel physicalModel;
    // This is the physical representation of the result data.
    // It represents the physical location of the result data.
    private final Entity result;
    private final String hash;
    private final PublishModel publishModel;
    private final PublishToThirdPartyServerModel publishToThirdPartyServerModel;
    private final ModellingOutput modellingOutput;
    private final String[] preMaterializationCommands;  // Precomputed pre-materialization commands
    private final String[] postMaterializationCommands; // Precomputed post-materialization commands


    /**
     * The name of the high water mark column added by the materialized entity
     */
    private static final String hwmColumnName = "hwmtableauinternal";

    @JsonCreator
    MaterializedEntity(@JsonProperty("name") String name,
                       @JsonProperty("fields") ImmutableMap<String, LogicalField> fields,
                       @JsonProperty("materializationLevel") MaterializationLevel materializationLevel,
                       @JsonProperty("previous") Entity previous,
                       @JsonProperty("physicalModel") PhysicalModel physicalModel,
                       @JsonProperty("result") Entity result,
                       @JsonProperty("hash") String hash,
                       @JsonProperty("publishModel") PublishModel publishModel,
                       @JsonProperty("publishToThirdPartyServerModel") PublishToThirdPartyServerModel publishToThirdPartyServerModel,
                       @JsonProperty("outputOperationType") OutputOperationType outputOperationType,
                       @JsonProperty("modellingOutput") ModellingOutput modellingOutput,
                       @JsonProperty("preMaterializationCommands") String[] preMaterializationCommands,
                       @JsonProperty("postMaterializationCommands") String[] postMaterializationCommands,
                       @JsonProperty("options") ImmutableMap<String, String> options)
    {
        // previous must be non-null, because its row limit and node ids are read before anything
        // else. Any row limit or node ids set on a builder are ignored here.
        super(name, fields, previous.getRowLimit(), false, previous.getAssociatedNodeIds(), null,
            InputNode.SamplingType.TOP_N_SAMPLING, options);
        this.materializationLevel = materializationLevel;
        this.previous = previous;
        this.physicalModel = physicalModel;
        this.result = result;
        this.hash = hash;
        this.publishModel = publishModel;
        this.publishToThirdPartyServerModel = publishToThirdPartyServerModel;
        this.modellingOutput = modellingOutput;
        this.outputOperationType = outputOperationType;
        this.preMaterializationCommands = preMaterializationCommands;
        this.postMaterializationCommands = postMaterializationCommands;
    }

    /**
     * Idempotent: an entity that already has a high water mark column comes back with the same
     * field map, so nothing is added twice. The new column is keyed by hwmColumnName.
     * ImmutableMap.build() throws if an existing field already uses that key but is not found as
     * the high water mark column.
     */
    static ImmutableMap<String, LogicalField> addSystemField(Entity originalEntity, String hash) {
        LogicalField highWaterMarkField = SystemUseUtils.findHighWaterMarkColumn(originalEntity);
        if (highWaterMarkField != null) {
            // Already has a high-water mark column. Return as-is
            return originalEntity.getFields();
        }
        ImmutableMap.Builder<String, LogicalField> newFieldBuilder = ImmutableMap.builder();
        newFieldBuilder.putAll(originalEntity.getFields());
        // The ordinal equals the current field count, so the column sorts after the existing ones.
        // Example: an entity with fields at ordinals 0, 1 and 2 gets the column at ordinal 3.
        LogicalField highWaterMarkBaseField = new PhysicalField(hwmColumnName, "integer", null,
            false, null, "MaterializationInternals", "HighWaterMarkColumn" , originalEntity.getName(),
            originalEntity.getName(), originalEntity.getFields().size(), ImmutableMap.of(), false);
        // The map key is the base field's name, and the entry holds the SystemField wrapper rather
        // than the base field.
        highWaterMarkField = new SystemField(SystemUse.highwatermark, highWaterMarkBaseField, "HWM field", null);
        newFieldBuilder.put(highWaterMarkBaseField.getName(), highWaterMarkField);
        return newFieldBuilder.build();
    }

    /**
     * Create a materialized entity for something that won't actually be materialized but needs to pretend to be
     * so that a hash can be derived for it.
     */
    public static MaterializedEntity createEntityWithoutCacheWrite(Entity underlyingEntity, PhysicalModel physicalModel,
        String hash) {
        // This call returns the set of fields with HWM stripped out.
        ImmutableMap<String, LogicalField> fields = removeSystemFieldIfPresent(underlyingEntity);
        // previous gets the same stripped field set as this entity, so the two never differ by the
        // high water mark column.
        Entity underlyingEntityForMaterializedEntity = generateEntityWithFields(fields, underlyingEntity);
        return ((MaterializedEntityBuilder) ((MaterializedEntityBuilder) new MaterializedEntityBuilder()
            .setName(underlyingEntityForMaterializedEntity.getName()))
            .setFields(fields))
            .setMaterializationLevel(MaterializationLevel.none)
            .setPrevious(underlyingEntityForMaterializedEntity)
            .setPhysicalModel(physicalModel)
            .setOutputOperationType(OutputOperationType.outputOperationTypeCreate)
            .setHash(hash)
            .build();
    }

    /**
     * Creates an entity for serialization. It has no physical model and no result entity.
     * This will strip out the high water mark column before proceeding.
     */
    public static MaterializedEntity createEntityForSerialization(Entity underlyingEntity, String hash) {
        // This call returns the set of fields with HWM stripped out.
        ImmutableMap<String, LogicalField> fields = removeSystemFieldIfPresent(underlyingEntity);
        Entity underlyingEntityForMaterializedEntity = generateEntityWithFields(fields, underlyingEntity);
        return ((MaterializedEntityBuilder) ((MaterializedEntityBuilder) new MaterializedEntityBuilder()
            .setName(underlyingEntityForMaterializedEntity.getName()))
            .setFields(fields))
            .setMaterializationLevel(MaterializationLevel.serialization)
            .setPrevious(underlyingEntityForMaterializedEntity)
            .setOutputOperationType(OutputOperationType.outputOperationTypeCreate)
            .setHash(hash)
            .build();
    }

    /**
     * Create a materialized entity for when the data is written to an ephemeral materialization cache.
     * A high water mark column is added to the fields.
     */
    public static MaterializedEntity createEntityForEphemeralCache(Entity underlyingEntity,
        PhysicalModel physicalModel, String hash) {
        // Only this entity's fields gain the column; previous stays the caller's entity unchanged.
        ImmutableMap<String, LogicalField> fields =  addSystemField(underlyingEntity, hash);
        return ((MaterializedEntityBuilder) ((MaterializedEntityBuilder) new MaterializedEntityBuilder()
            .setName(underlyingEntity.getName()))
            .setFields(fields))
            .setMaterializationLevel(MaterializationLevel.ephemerallyWritten)
            .setPrevious(underlyingEntity)
            .setPhysicalModel(physicalModel)
            .setResult(generateResultEntity(fields, underlyingEntity, physicalModel))
            .setOutputOperationType(OutputOperationType.outputOperationTypeCreate)
            .setHash(hash)
            .build();
    }

    /**
     * Shared by every output factory. Fields are always stripped of the high water mark column,
     * even when the input is already a MaterializedEntity. All public callers pass a null hash.
     */
    private static MaterializedEntity createEntityForOutput(Entity underlyingEntity,
        PhysicalModel physicalModel, String hash, PublishModel publishModel,
        PublishToThirdPartyServerModel publishToThirdPartyServerModel,
        OutputOperationType outputOperationType, ModellingOutput modellingOutput,
        String[] preMaterializationCommands, String[] postMaterializationCommands) {
        ImmutableMap<String, LogicalField> fieldsWithoutHwm = removeSystemFieldIfPresent(underlyingEntity);
        // A materialized entity passed in is used as the previous entity unchanged;
        // any other entity gets its HWM column stripped.
        boolean removeHwmFromUnderlyingEntity = !(underlyingEntity instanceof MaterializedEntity) ;
        // A MaterializedEntity input is kept as previous with its own fields, high water mark
        // column included. The result entity below is still built from the stripped fields.
        Entity underlyingEntityForMaterializedEntity =
            removeHwmFromUnderlyingEntity ? generateEntityWithFields(fieldsWithoutHwm, underlyingEntity)
                : underlyingEntity;

        return ((MaterializedEntityBuilder) ((MaterializedEntityBuilder) new MaterializedEntityBuilder()
            .setName(underlyingEntityForMaterializedEntity.getName()))
            .setFields(fieldsWithoutHwm))
            .setMaterializationLevel(MaterializationLevel.output)
            .setPrevious(underlyingEntityForMaterializedEntity)
            .setPhysicalModel(physicalModel)
            .setResult(generateResultEntity(fieldsWithoutHwm, underlyingEntityForMaterializedEntity, physicalModel))
            .setHash(hash)
            .setPublishModel(publishModel)
            .setPublishToThirdPartyServerModel(publishToThirdPartyServerModel)
            .setOutputOperationType(outputOperationType)
            .setModellingOutput(modellingOutput)
            .setPreMaterializationCommands(preMaterializationCommands)
            .setPostMaterializationCommands(postMaterializationCommands)
            .build();
    }

    public static MaterializedEntity createEntityForModelling(Entity underlyingEntity, PhysicalModel physicalModel,
        ModellingOutput modellingOutput, OutputOperationType outputOperationType) {
        // Only outputOperationType and modellingOutput differ from a plain write.
        return createEntityForOutput(underlyingEntity, physicalModel, null, null,
            null, outputOperationType, modellingOutput, null, null);
    }

    public static MaterializedEntity createEntityToPublish(Entity underlyingEntity, PhysicalModel physicalModel,
        PublishModel publishModel) {
        // Publishing always uses the create operation, whatever the target.
        return createEntityForOutput(underlyingEntity, physicalModel, null, publishModel,
            null, OutputOperationType.outputOperationTypeCreate, null, null, null);
    }

    public static MaterializedEntity createEntityToPublishToThirdParty(Entity underlyingEntity,
        PhysicalModel physicalModel, PublishToThirdPartyServerModel publishToThirdPartyServerModel) {
        return createEntityForOutput(underlyingEntity, physicalModel, null, null,
            publishToThirdPartyServerModel, OutputOperationType.outputOperationTypeCreate, null, null,
            null);
    }

    public static MaterializedEntity createEntityForWrite(Entity underlyingEntity,
        PhysicalModel physicalModel, OutputOperationType outputOperationType) {
        return createEntityForOutput(underlyingEntity, physicalModel, null, null,
            null, outputOperationType, null, null, null);
    }

    /**
     * Create a materialized entity for when it is being cached to be used durably across
     * many flow runs. A high water mark column is added to the fields.
     */
    public static MaterializedEntity createEntityForDurablyForFlow(Entity underlyingEntity,
        PhysicalModel physicalModel, String hash) {
        ImmutableMap<String, LogicalField> fields =  addSystemField(underlyingEntity, hash);
        return ((MaterializedEntityBuilder) ((MaterializedEntityBuilder) new MaterializedEntityBuilder()
            .setName(underlyingEntity.getName()))
            .setFields(fields))
            .setMaterializationLevel(MaterializationLevel.durablyForFlow)
            .setPrevious(underlyingEntity)
            .setPhysicalModel(physicalModel)
            .setResult(generateResultEntity(fields, underlyingEntity, physicalModel))
            .setHash(hash)
            .setOutputOperationType(OutputOperationType.outputOperationTypeCreate)
            .build();
    }

    /**
     * Create a materialized entity for an extract-only input. The high water mark column is stripped.
     */
    public static MaterializedEntity createEntityForExtractOnlyInput(Entity underlyingEntity,
        PhysicalModel physicalModel,
        String hash) {
        ImmutableMap<String, LogicalField> fields =  removeSystemFieldIfPresent(underlyingEntity);
        return ((MaterializedEntityBuilder) ((MaterializedEntityBuilder) new MaterializedEntityBuilder()
            .setName(underlyingEntity.getName()))
            .setFields(fields))
            .setMaterializationLevel(MaterializationLevel.extractOnlyInput)
            .setPrevious(underlyingEntity)
            .setPhysicalModel(physicalModel)
            .setResult(generateResultEntity(fields, underlyingEntity, physicalModel))
            .setHash(hash)
            .setOutputOperationType(OutputOperationType.outputOperationTypeCreate)
            .build();
    }

    /**
     * Create a materialized entity without performing any verifications on it whether it has
     * valid values, is valid etc. It is used from tests and should not be used directly from
     * non-test code.
     */
    public static MaterializedEntity createUnrealisticEntityForTestsOnly(Entity underlyingEntity,
        MaterializationLevel materializationLevel, PhysicalModel physicalModel, String hash, PublishModel publishModel,
        PublishToThirdPartyServerModel publishToThirdPartyServerModel, ModellingOutput modellingOutput) {
        // Compares level numbers, not identity. Any level whose number equals output's is
        // stripped; every other level gets the column added.
        ImmutableMap<String, LogicalField> fields =
            materializationLevel.level == MaterializationLevel.output.level
                ? removeSystemFieldIfPresent(underlyingEntity)
                : addSystemField(underlyingEntity, hash);
        return ((MaterializedEntityBuilder) ((MaterializedEntityBuilder) new MaterializedEntityBuilder()
            .setName(underlyingEntity.getName()))
            .setFields(fields))
            .setMaterializationLevel(materializationLevel)
            .setPrevious(underlyingEntity)
            .setPhysicalModel(physicalModel)
            .setResult(generateResultEntity(fields, underlyingEntity, physicalModel))
            .setHash(hash)
            .setPublishModel(publishModel)
            .setPublishToThirdPartyServerModel(publishToThirdPartyServerModel)
            .setOutputOperationType(OutputOperationType.outputOperationTypeCreate)
            .setModellingOutput(modellingOutput)
            .build();
    }

    /**
     * Converts a field into its physical equivalent belonging to the given entity, under the given field name.
     */
    private static LogicalField convertToPhysical(LogicalField field, String entityName, String fieldName) {
        // Fields that are not calculated, mapped, physical or system fields pass through unchanged
        // apart from the rename at the end.
        LogicalField retVal = field;
        if (retVal instanceof CalculatedField) {
            CalculatedField calculatedField = (CalculatedField) field;
            // Only materialize-type calculations become physical fields. Other calculated fields
            // stay calculated and are only renamed.
            if (calculatedField.getCalculationType() == CalculationType.materialize) {
                retVal = new PhysicalField(fieldName, retVal.getDatatype(), retVal.getCollation(),
                    retVal.isContainsNulls(), retVal.getConstraints(), retVal.getNodeId(), retVal.getFieldId(),
                    entityName, retVal.getOriginalNodeId(), retVal.getOriginalOrdinal(),
                    retVal.getProps(), retVal.getIsGenerated());
            }
            // Runs only when assertions are enabled, so it must not be relied on to reject a
            // field.
            assert calculatedField.validateEnvironment();
        } else if (retVal instanceof MappedField) {
            MappedField mappedField = (MappedField) field;
            // The mapping is unwrapped, so the result reads the original field under the mapped
            // name. Example: a mapped field "Sales" over an original "amt" becomes a physical
            // field named "Sales".
            retVal = convertToPhysical(mappedField.getOriginalField(), entityName, fieldName);
        } else if (retVal instanceof PhysicalField) {
            PhysicalField physicalField = (PhysicalField) field;
            retVal = physicalField.toBuilder().setEntityName(entityName).build();
        } else if (retVal instanceof SystemField) {
            SystemField systemField = (SystemField) retVal;
            // A system field whose original is already physical is kept as it is, so its entity
            // name is not rewritten.
            if (!(((SystemField) retVal).getOriginalField() instanceof PhysicalField)) {
                // The original field isn't physical yet, so convert it and wrap it again
                LogicalField physicalField =
                    convertToPhysical(((SystemField) retVal).getOriginalField(), entityName, fieldName);
                retVal = new SystemField(systemField.getSystemUse(), physicalField, systemField.getDescription(), null);
            }
        }
        // Rename only when the name differs, so fields that already match are not rebuilt.
        if (!retVal.getName().equals(fieldName)) {
            retVal = (LogicalField) retVal.toBuilder().setName(fieldName).build();
        }
        return retVal;
    }

    /**
     * This method converts all the fields from the entity into physical equivalents that can be used to
     * read from the result of this materialization.
     */
    private static PhysicalEntity generateResultEntity(ImmutableMap<String, LogicalField> fields, Entity underlyingEntity,
                                                       PhysicalModel physicalModel) {
        // Keys and order follow the input map. Each value is renamed to its own field name, not
        // its map key.
        ImmutableMap.Builder<String, LogicalField> newFieldBuilder = ImmutableMap.builder();
        // First the existing fields get converted to physical fields
        // These fields have references to the data in the original entity
        newFieldBuilder.putAll(Maps.transformValues(fields,
            field -> convertToPhysical(field, underlyingEntity.getName(), field.getName())));
        // Only physical entities carry an incremental config; for all others the result gets null.
        IncrementalConfig incrementalConfig = (underlyingEntity instanceof PhysicalEntity)
            ? ((PhysicalEntity) underlyingEntity).getIncrementalConfig() : null;
        return new MaterializedPhysicalEntity(underlyingEntity.getName(),
            newFieldBuilder.build(), physicalModel, underlyingEntity, incrementalConfig);
    }

    /**
     * Returns the fields of the entity without its high water mark column, if it has one.
     */
    public static ImmutableMap<String, LogicalField> removeSystemFieldIfPresent(Entity originalEntity) {
        LogicalField highwaterMarkField = SystemUseUtils.findHighWaterMarkColumn(originalEntity);
        if (highwaterMarkField == null) {
            // Doesn't have a High-water mark column
            return originalEntity.getFields();
        }
        ImmutableMap.Builder<String, LogicalField> newFieldBuilder = ImmutableMap.builder();
        for (Map.Entry<String, LogicalField> entry: originalEntity.getFields().entrySet()) {
            // Identity comparison: only the exact instance that was found is dropped. An equal but
            // distinct field object is kept. Order of the other fields is preserved.
            if (entry.getValue() != highwaterMarkField) {
                newFieldBuilder.put(entry);
            }
        }
        return newFieldBuilder.build();
    }

    /**
     * When underlyingEntity is a MaterializedEntity, toBuilder() also applies legacyOverrides.
     */
    private static Entity generateEntityWithFields(ImmutableMap<String, LogicalField> fields, Entity underlyingEntity) {
        EntityBuilder entityBuilder = underlyingEntity.toBuilder();
        entityBuilder.setFields(fields);
        return entityBuilder.build();
    }

    public MaterializationLevel getMaterializationLevel() {
        return materializationLevel;
    }
    public Entity getPrevious() {
        return previous;
    }
    public PhysicalModel getPhysicalModel() {
        return physicalModel;
    }
    public String[] getPreMaterializationCommands() {
        return preMaterializationCommands;
    }
    public String[] getPostMaterializationCommands() {
        return postMaterializationCommands;
    }
    /**
     * With no stored result, previous is returned, but only for levels up to serialization. Higher
     * levels throw IllegalArgumentException. Example: an entity from createEntityForSerialization
     * returns previous here.
     */
    public Entity getResult() {
        if (result == null) {
            // No result entity was recorded, so we return back the previous entity
            Preconditions.checkArgument(materializationLevel.level <= MaterializationLevel.serialization.level);
            return getPrevious();
        }
        return result;
    }
    public String getHash() {
        return hash;
    }
    public PublishModel getPublishModel() {
        return publishModel;
    }
    public PublishToThirdPartyServerModel getPublishToThirdPartyServerModel() {
        return publishToThirdPartyServerModel;
    }
    public ModellingOutput getModellingOutput() {
        return modellingOutput;
    }
    public OutputOperationType getOutputOperationType() {
        return outputOperationType;
    }

    /**
     * Applies legacyOverrides, so the builder's row limit, sampling and node ids are reset from
     * previous rather than copied.
     */
    @Override
    public MaterializedEntityBuilder toBuilder() {
        return new MaterializedEntityBuilder(this).legacyOverrides(this);
    }

    /**
     * Returns a builder that won't update the legacy fields of this entity.
     */
    public MaterializedEntityBuilder toBuilderWithoutSideEffects() {
        return new MaterializedEntityBuilder(this);
    }
}
