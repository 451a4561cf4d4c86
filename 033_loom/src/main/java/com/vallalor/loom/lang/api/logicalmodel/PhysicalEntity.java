/*
 * Models an entity read directly from a physical source. On top of the base Entity data (name,
 * fields, row limit, sampling flag and type, associated node ids, group-by fields) it carries the
 * physical model plus sampling and incremental settings. Jackson fills it through the annotated
 * constructor and PhysicalEntityBuilder creates it in code. toBuilder hands every constructor
 * value back in the same order, so an edited copy can be built.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;

import javax.annotation.concurrent.Immutable;

@Immutable
public class PhysicalEntity extends Entity {
    /**
     * Kept only in this class and not passed to the Entity base; toBuilder hands it to the builder
     * as the same reference.
     */
    private final PhysicalModel physicalModel;
    private final SamplingConfig samplingConfig;
    private final IncrementalConfig incrementalConfig;

    public static PhysicalEntityBuilder builder() { return new PhysicalEntityBuilder(); }

    public PhysicalEntity(
            @JsonProperty("name") String name,
            @JsonProperty("fields") ImmutableMap<String, LogicalField> fields,
            @JsonProperty("physicalModel") PhysicalModel physicalModel,
            @JsonProperty("rowLimit") Long rowLimit,
            @JsonProperty("randomSampling") Boolean randomSampling,
            @JsonProperty("samplingConfig") SamplingConfig samplingConfig,
            @JsonProperty("associatedNodeIds") ImmutableList<String> associatedNodeIds,
            @JsonProperty("incrementalConfig") IncrementalConfig incrementalConfig,
            @JsonProperty("groupByFields") ImmutableList<FieldParameter> groupByFields,
            @JsonProperty("samplingType") InputNode.SamplingType samplingType) {
        // Every base value, including sampling type and group-by fields, goes to Entity unchanged.
        // Only the three physical settings are stored here.
        super(name, fields, rowLimit, randomSampling, associatedNodeIds, groupByFields, samplingType);
        this.physicalModel = physicalModel;
        this.samplingConfig = samplingConfig;
        this.incrementalConfig = incrementalConfig;
    }

    public PhysicalModel getPhysicalModel() {return physicalModel;}

    public SamplingConfig getSamplingConfig() {return samplingConfig;}
    public IncrementalConfig getIncrementalConfig() { return incrementalConfig; }


    @Override
    public PhysicalEntityBuilder toBuilder() {
        // The arguments follow the builder constructor's order, which matches this class's
        // constructor. The physical model, sampling config and incremental config are passed as
        // the same references.
        return new PhysicalEntityBuilder(
            getName(),
                getFields(), physicalModel,
                getRowLimit(),
                getRandomSampling(),
                samplingConfig,
                getAssociatedNodeIds(),
                getIncrementalConfig(),
                getGroupByFields(),
                getSamplingType());
    }
}
