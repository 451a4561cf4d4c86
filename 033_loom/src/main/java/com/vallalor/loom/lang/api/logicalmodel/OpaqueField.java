/*
 * Represents a logical field whose constraints are always null and whose two boolean base flags
 * are always false, while keeping the semantic role it is given. Instances come from Jackson
 * through the annotated constructor or from OpaqueFieldBuilder.build, and toBuilder turns one back
 * into a builder so an edited copy can be made.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;

public class OpaqueField extends LogicalField {

    public static OpaqueFieldBuilder builder() {
        return new OpaqueFieldBuilder();
    }

    public OpaqueField(
            @JsonProperty("name") String name,
            @JsonProperty("datatype") String datatype,
            @JsonProperty("collation") String collation,
            @JsonProperty("containsNulls") boolean containsNulls,
            @JsonProperty("nodeId") String nodeId,
            @JsonProperty("fieldId") String fieldId,
            @JsonProperty("originalNodeId") String originalNodeId,
            @JsonProperty("originalOrdinal") int originalOrdinal,
            @JsonProperty("props") ImmutableMap<String, String> props,
            @JsonProperty("semanticRole") SemanticRole semanticRole
    ) {
        // The fixed arguments are null constraints and false in the tenth and thirteenth
        // positions. Unlike PhysicalField, the semantic role is passed through from the caller.
        super(name, datatype, collation, containsNulls, null, nodeId, fieldId, originalNodeId,
                originalOrdinal,
                false,
                semanticRole,
                props,
                false);
    }

    @Override
    public OpaqueFieldBuilder toBuilder() {
        // The builder constructor takes no semantic role, so it is set right after; without that
        // call a round trip through the builder would lose the role.
        return new OpaqueFieldBuilder(
                getName(), getDatatype(), getCollation(), isContainsNulls(), getNodeId(),
                getFieldId(), getOriginalNodeId(), getOriginalOrdinal(), getProps())
                .setSemanticRole(getSemanticRole());
    }


}
