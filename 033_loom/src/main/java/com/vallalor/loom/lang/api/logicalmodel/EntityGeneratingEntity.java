/*
 * Holds an input entity and a generator; generateEntity runs the generator on that input within
 * the given edit session. This entity's own fields and settings are fixed at construction, and
 * each generateEntity call invokes the generator again, with nothing cached here.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;

/**
 * An entity based on an input entity, from which the actual entity is produced on demand
 * by its entity generator.
 */
public class EntityGeneratingEntity extends Entity {

    private final Entity inputEntity;
    private final EntityGenerator entityGenerator;

    /**
     * The result comes entirely from the generator; this entity's own fields are not passed to it.
     */
    public Entity generateEntity(FlowEditSession flowEditSession) {
        return entityGenerator.generateEntity(flowEditSession, inputEntity);
    }

    public Entity getInputEntity() {
        return inputEntity;
    }

    /**
     * Package-private, so code outside this package obtains instances through
     * EntityGeneratingEntityBuilder; options start empty through the seven-argument super
     * constructor.
     */
    EntityGeneratingEntity(
            @JsonProperty("name") String name,
            @JsonProperty("fields") ImmutableMap<String, LogicalField> fields,
            @JsonProperty("rowLimit") Long rowLimit,
            @JsonProperty("randomSampling") Boolean randomSampling,
            @JsonProperty("associatedNodeIds") ImmutableList<String> associatedNodeIds,
            @JsonProperty("inputEntity") Entity inputEntity,
            @JsonProperty("entityGenerator") EntityGenerator entityGenerator,
            @JsonProperty("groupByFields") ImmutableList<FieldParameter> groupByFields,
            @JsonProperty("samplingType") InputNode.SamplingType samplingType
    ) {
        super(name, fields, rowLimit, randomSampling, associatedNodeIds, groupByFields, samplingType);
        this.inputEntity = inputEntity;
        this.entityGenerator = entityGenerator;
    }

    @Override
    public EntityGeneratingEntityBuilder toBuilder() {
        // Passes this entity's immutable collections straight to the builder, which copies them
        // only when edited; options are not carried over.
        return new EntityGeneratingEntityBuilder(
                getName(), getFields(), inputEntity, entityGenerator,
                getRowLimit(), getRandomSampling(), getAssociatedNodeIds(), getGroupByFields(), getSamplingType());
    }


}
