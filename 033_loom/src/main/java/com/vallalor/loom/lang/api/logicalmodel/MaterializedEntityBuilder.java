/*
 * Keeps the state of a MaterializedEntity in mutable fields, added to those it inherits from
 * EntityBuilder. build() passes the name, the fields, the options and the fields declared here to
 * the MaterializedEntity constructor. That constructor takes the row limit, the associated node
 * ids and the sampling type from the previous entity, not from this builder. A builder either
 * starts empty, as in the static factories of MaterializedEntity, or copies an existing entity;
 * toBuilder then also calls legacyOverrides. Setters return this, so a chain keeps the
 * MaterializedEntityBuilder type after the casts the factories apply following setName and
 * setFields.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.future.modelling.ModellingOutput;
import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputOperationType;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.publishmodel.PublishModel;
import com.vallalor.loom.lang.api.publishmodel.PublishToThirdPartyServerModel;

/**
 * Builder for MaterializedEntity. It extends EntityBuilder, so this needs to be kept up to date with
 * new EntityBuilder fields.
 */
public class MaterializedEntityBuilder extends EntityBuilder {

    private MaterializationLevel materializationLevel;
    /**
     * Must be set before build(), because the MaterializedEntity constructor reads the row limit
     * and associated node ids of previous; legacyOverrides also reads it from the entity it is
     * given.
     */
    private Entity previous;
    private PhysicalModel physicalModel;
    /**
     * May stay null, in which case MaterializedEntity.getResult falls back to previous, but only
     * for levels up to serialization.
     */
    private Entity result;
    private String hash;
    private ModellingOutput modellingOutput;
    private PublishModel publishModel;
    private PublishToThirdPartyServerModel publishToThirdPartyServerModel;
    private OutputOperationType outputOperationType;
    /**
     * Arrays are kept by reference, so the builder, the built entity and any builder copied from
     * that entity share one array, and changing an element after build() shows in all of them.
     */
    private String[] preMaterializationCommands;
	private String[] postMaterializationCommands;

    public MaterializedEntityBuilder() {
        super();
    }

    public MaterializedEntityBuilder(MaterializedEntity entity) {
        super(entity);
        this.materializationLevel = entity.getMaterializationLevel();
        this.previous = entity.getPrevious();
        this.physicalModel = entity.getPhysicalModel();
        // getResult never returns null here: for an entity built without a result it returns
        // previous. A copy of a serialization-level entity therefore gets result equal to previous
        // instead of null. An entity that has no result and a level above serialization makes this
        // constructor throw IllegalArgumentException.
        this.result = entity.getResult();
        this.hash = entity.getHash();
        this.modellingOutput = entity.getModellingOutput();
        this.publishModel = entity.getPublishModel();
        this.publishToThirdPartyServerModel = entity.getPublishToThirdPartyServerModel();
        this.outputOperationType = entity.getOutputOperationType();
        this.preMaterializationCommands = entity.getPreMaterializationCommands();
        this.postMaterializationCommands = entity.getPostMaterializationCommands();
    }

    /**
     * Resets the legacy fields to default values or to values taken from the previous entity.
     */
    @Deprecated
    public MaterializedEntityBuilder legacyOverrides(MaterializedEntity entity) {
        // build() does not pass these five inherited fields to the constructor. The values match
        // what the MaterializedEntity constructor sets itself, apart from the row limit, which the
        // constructor takes from previous.
        this.rowLimit = null;
        this.randomSampling = false;
        // Throws NullPointerException if the entity has no previous.
        this.associatedNodeIds = entity.getPrevious().getAssociatedNodeIds();
        this.groupByFields = null;
        this.samplingType = InputNode.SamplingType.TOP_N_SAMPLING;
        return this;
    }

    public MaterializationLevel getMaterializationLevel() {
        return materializationLevel;
    }
    public MaterializedEntityBuilder setMaterializationLevel(MaterializationLevel materializationLevel) {
        this.materializationLevel = materializationLevel;
        return this;
    }
    public Entity getPrevious() {
        return previous;
    }
    public MaterializedEntityBuilder setPrevious(Entity previous) {
        this.previous = previous;
        return this;
    }
    public PhysicalModel getPhysicalModel() {
        return physicalModel;
    }
    public MaterializedEntityBuilder setPhysicalModel(PhysicalModel physicalModel) {
        this.physicalModel = physicalModel;
        return this;
    }
    public Entity getResult() {
        return result;
    }
    public MaterializedEntityBuilder setResult(Entity result) {
        this.result = result;
        return this;
    }
    public String getHash() {
        return hash;
    }
    public MaterializedEntityBuilder setHash(String hash) {
        this.hash = hash;
        return this;
    }
    public OutputOperationType getOutputOperationType() {
        return outputOperationType;
    }
    public MaterializedEntityBuilder setOutputOperationType(OutputOperationType outputOperationType) {
        this.outputOperationType = outputOperationType;
        return this;
    }

    public ModellingOutput getModellingOutput() {
        return modellingOutput;
    }

    public MaterializedEntityBuilder setModellingOutput(ModellingOutput modellingOutput) {
        this.modellingOutput = modellingOutput;
        return this;
    }

    public PublishModel getPublishModel() {
        return publishModel;
    }

    public MaterializedEntityBuilder setPublishModel(PublishModel publishModel) {
        this.publishModel = publishModel;
        return this;
    }

    public PublishToThirdPartyServerModel getPublishToThirdPartyServerModel() {
        return publishToThirdPartyServerModel;
    }

    public MaterializedEntityBuilder setPublishToThirdPartyServerModel(PublishToThirdPartyServerModel publishToThirdPartyServerModel) {
        this.publishToThirdPartyServerModel = publishToThirdPartyServerModel;
        return this;
    }

    public String[] getPreMaterializationCommands() {
        return this.preMaterializationCommands;
    }

    public MaterializedEntityBuilder setPreMaterializationCommands(String[] preMaterializationCommands) {
        this.preMaterializationCommands = preMaterializationCommands;
        return this;
    }

    public String[] getPostMaterializationCommands() {
        return this.postMaterializationCommands;
    }

    public MaterializedEntityBuilder setPostMaterializationCommands(String[] postMaterializationCommands) {
        this.postMaterializationCommands = postMaterializationCommands;
        return this;
    }

    @Override
    public MaterializedEntity build() {
        // The constructor's first step calls previous.getRowLimit(), so build() throws
        // NullPointerException when setPrevious was never called; the fields and options maps pass
        // through immutable() because the constructor takes ImmutableMap.
        return new MaterializedEntity(name, immutable(fields), materializationLevel, previous, physicalModel, result,
            hash, publishModel, publishToThirdPartyServerModel, outputOperationType, modellingOutput,
            preMaterializationCommands, postMaterializationCommands, immutable(options));
    }
}
