/*
 * Builder for EntityGeneratingEntity that adds the input entity and generator to the inherited
 * settings and freezes fields and node ids when building.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;

import java.util.List;
import java.util.Map;

public class EntityGeneratingEntityBuilder extends EntityBuilder {

    private Entity inputEntity;
    private EntityGenerator entityGenerator;

    /**
     * Leaves the rest at defaults: null name, empty mutable fields and an empty node id list.
     */
    public EntityGeneratingEntityBuilder(Entity inputEntity, EntityGenerator entityGenerator) {
        this.inputEntity = inputEntity;
        this.entityGenerator = entityGenerator;
    }

    public EntityGeneratingEntityBuilder(String name, Map<String, LogicalField> fields, Entity inputEntity,
                                         EntityGenerator entityGenerator, Long rowLimit, Boolean randomSampling,
                                         List<String> associatedNodeIds, ImmutableList<FieldParameter> groupByFields,
                                         InputNode.SamplingType samplingType) {
        super(name, fields, rowLimit, randomSampling, associatedNodeIds, groupByFields, samplingType);
        this.inputEntity = inputEntity;
        this.entityGenerator = entityGenerator;
    }

    @Override
    public EntityGeneratingEntity build() {
        // Options held by this builder are not passed on, so the built entity has empty options; a
        // null fields map throws in the immutable copy.
        EntityGeneratingEntity entityGeneratingEntity = new EntityGeneratingEntity(
                name, immutable(fields), rowLimit, randomSampling, immutable(associatedNodeIds), inputEntity,
                entityGenerator, groupByFields, samplingType);
        return entityGeneratingEntity;
    }

    /**
     * Only the input entity has a setter; the generator is fixed once the builder is created.
     */
    public EntityGeneratingEntityBuilder setInputEntity(Entity inputEntity) {
        this.inputEntity = inputEntity;
        return this;
    }
}
