/*
 * Mutable builder for PhysicalEntity. EntityBuilder holds the shared entity values, and this class
 * adds the physical model, sampling config and incremental config, each settable in a fluent
 * chain. build runs the fields map and associated node ids through the base's immutable helper and
 * passes the three extra settings as they are.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;

import java.util.List;
import java.util.Map;

public class PhysicalEntityBuilder extends EntityBuilder<PhysicalEntityBuilder> {
    private PhysicalModel physicalModel;
    private SamplingConfig samplingConfig;
    private IncrementalConfig incrementalConfig;

    /**
     * Leaves the physical model and both configs null until their setters are called.
     */
    public PhysicalEntityBuilder() {

    }
    public PhysicalEntityBuilder(
            String name,
            Map<String, LogicalField> fields,
            PhysicalModel physicalModel,
            Long rowLimit,
            Boolean randomSampling,
            SamplingConfig samplingConfig,
            List<String> associatedNodeIds,
            IncrementalConfig incrementalConfig,
            ImmutableList<FieldParameter> groupByFields,
            InputNode.SamplingType samplingType) {
        // The shared values go to the base builder in the same order PhysicalEntity passes them to
        // Entity.
        super(name, fields, rowLimit, randomSampling, associatedNodeIds, groupByFields, samplingType);
        this.physicalModel = physicalModel;
        this.samplingConfig = samplingConfig;
        this.incrementalConfig = incrementalConfig;
    }

    public PhysicalModel getPhysicalModel() {return physicalModel;}

    public PhysicalEntityBuilder setPhysicalModel(PhysicalModel physicalModel) {
        this.physicalModel = physicalModel;
        return this;
    }

    public PhysicalEntityBuilder setSamplingConfig(SamplingConfig samplingConfig) {
        this.samplingConfig = samplingConfig;
        return this;
    }

    public PhysicalEntityBuilder setIncrementalConfig(IncrementalConfig incrementalConfig) {
        this.incrementalConfig = incrementalConfig;
        return this;
    }

    @Override
    public PhysicalEntity build() {
        // No null check is made here, so a physical model or config that was never set reaches
        // PhysicalEntity as null. Row limit, group-by fields and sampling type are read through
        // base getters.
        return new PhysicalEntity(name, immutable(fields), physicalModel, getRowLimit(), randomSampling, samplingConfig, immutable(associatedNodeIds), incrementalConfig, getGroupByFields(), getSamplingType());
    }
}
