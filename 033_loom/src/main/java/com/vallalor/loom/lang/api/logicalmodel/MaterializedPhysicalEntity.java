/*
 * Holds the physical form of a materialization's result, as MaterializedEntity's result builder
 * creates it. The name, fields and physical model go to PhysicalEntity together with the
 * materialized entity's associated node ids, the incremental config and top-N sampling. The entity
 * that got materialized is kept so it can be fetched later.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;

/**
 * Represents an entity that resulted from a materialization.
 */
public class MaterializedPhysicalEntity extends PhysicalEntity {

    /**
     * Must not be null, since the constructor reads its associated node ids before storing it.
     */
    private final Entity entityThatGotMaterialized;

    public MaterializedPhysicalEntity(@JsonProperty("name") String name,
            @JsonProperty("fields") ImmutableMap<String, LogicalField> fields,
            @JsonProperty("physicalModel") PhysicalModel physicalModel,
            @JsonProperty("entityThatGotMaterialized") Entity entityThatGotMaterialized,
            @JsonProperty("incrementalConfig") IncrementalConfig incrementalConfig)
    {
        super(name, fields, physicalModel, null, false, null,
            entityThatGotMaterialized.getAssociatedNodeIds(), incrementalConfig, null,
                InputNode.SamplingType.TOP_N_SAMPLING);
        this.entityThatGotMaterialized = entityThatGotMaterialized;
    }

    public Entity getEntityThatGotMaterialized() {
        return entityThatGotMaterialized;
    }

}
