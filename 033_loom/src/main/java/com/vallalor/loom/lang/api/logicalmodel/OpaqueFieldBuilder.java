/*
 * Collects the values for an OpaqueField and creates it in build, replacing a missing or empty
 * collation with UNKNOWN_COLLATION. Name, datatype, props and the other shared values live in the
 * LogicalFieldBuilder base, and this class adds the original node id and original ordinal.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableMap;

public class OpaqueFieldBuilder extends LogicalFieldBuilder<OpaqueFieldBuilder> {

    private int originalOrdinal;
    private String originalNodeId;
    /**
     * Placeholder collation that build writes when no collation was set.
     */
    public static final String UNKNOWN_COLLATION = "UNKNOWN";

    public OpaqueFieldBuilder() {
    }

    public OpaqueFieldBuilder(
            String name,
            String datatype,
            String collation,
            boolean containsNulls,
            String nodeId,
            String fieldId,
            String originalNodeId,

            int originalOrdinal,
            ImmutableMap<String, String> props) {
        // Constraints are fixed to null and the generated flag to false, the same values
        // OpaqueField hands to its base.
        super(name, datatype, collation, containsNulls, null, nodeId, fieldId, props, false);
        this.originalNodeId = originalNodeId;
        this.originalOrdinal = originalOrdinal;
    }

    public int getOriginalOrdinal() {
        return originalOrdinal;
    }

    public OpaqueFieldBuilder setOriginalOrdinal(int originalOrdinal) {
        this.originalOrdinal = originalOrdinal;
        return this;
    }

    public OpaqueFieldBuilder setOriginalNodeId(String originalNodeId) {
        this.originalNodeId = originalNodeId;
        return this;
    }

    @Override
    public OpaqueField build() {
        // Both null and an empty string are replaced. The builder's own collation field is
        // overwritten, so a later build from the same builder also sees UNKNOWN.
        if (collation == null || collation.isEmpty()) {
            collation = UNKNOWN_COLLATION;
        }
        return new OpaqueField(
                name, datatype, collation, containsNulls, nodeId, fieldId, originalNodeId, originalOrdinal, props, semanticRole);
    }

}
