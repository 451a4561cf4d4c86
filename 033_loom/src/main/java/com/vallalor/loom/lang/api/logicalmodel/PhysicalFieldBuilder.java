/*
 * Builder for PhysicalField that adds the entity name, original node id and original ordinal to
 * the values kept by LogicalFieldBuilder. build passes no semantic role, so any role the base
 * builder holds does not reach the field.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableMap;

public class PhysicalFieldBuilder extends LogicalFieldBuilder<PhysicalFieldBuilder> {

    private String entityName;
    private String originalNodeId;
    /**
     * Stays 0 when the no-argument constructor is used and setOriginalOrdinal is never called.
     */
    private int originalOrdinal;

    public PhysicalFieldBuilder() {
    }

    public PhysicalFieldBuilder(
            String name,
            String datatype,
            String collation,
            boolean containsNulls,
            String constraints,
            String nodeId,
            String fieldId,
            String entityName,
            String originalNodeId,
            int originalOrdinal,
            ImmutableMap<String, String> props, boolean isGenerated) {
        // Unlike in OpaqueFieldBuilder, constraints and the generated flag come from the caller
        // instead of being fixed.
        super(name, datatype, collation, containsNulls, constraints, nodeId, fieldId, props, isGenerated);
        this.entityName = entityName;
        this.originalNodeId = originalNodeId;
        this.originalOrdinal = originalOrdinal;
    }

    public String getEntityName() {
        return entityName;
    }

    public PhysicalFieldBuilder setEntityName(String entityName) {
        this.entityName = entityName;
        return this;
    }

    public String getOriginalNodeId() {
        return originalNodeId;
    }

    public PhysicalFieldBuilder setOriginalNodeId(String originalNodeId) {
        this.originalNodeId = originalNodeId;
        return this;
    }

    public int getOriginalOrdinal() {
        return originalOrdinal;
    }

    public PhysicalFieldBuilder setOriginalOrdinal(int originalOrdinal) {
        this.originalOrdinal = originalOrdinal;
        return this;
    }

    @Override
    public PhysicalField build() {
        // The argument order must match the PhysicalField constructor, where entityName sits
        // between fieldId and originalNodeId. Swapping two String arguments would still compile
        // but would mix up the values.
        return new PhysicalField(
                name, datatype, collation, containsNulls, constraints, nodeId, fieldId, entityName, originalNodeId,
                originalOrdinal, props, isGenerated);
    }


}
