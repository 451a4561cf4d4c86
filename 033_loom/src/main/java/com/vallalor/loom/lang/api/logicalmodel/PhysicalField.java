/*
 * Describes a field of a physical source, adding the owning entity's name to the LogicalField
 * data. The semantic role is always LogicalField.UNDEFINED_SEMANTICROLE and the tenth base flag
 * always false, while constraints and the generated flag come from the caller. toBuilder and
 * PhysicalFieldBuilder.build pass the same twelve values in matching order, so a field can
 * round-trip through its builder.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

public class PhysicalField extends LogicalField {

    public static PhysicalFieldBuilder builder() {
        return new PhysicalFieldBuilder();
    }


    /**
     * Name of the entity this field belongs to. It is kept here and not passed to the base class.
     */
    private final String entityName;


    public PhysicalField(
            @JsonProperty("name") String name,
            @JsonProperty("datatype") String datatype,
            @JsonProperty("collation") String collation,
            @JsonProperty("containsNulls") boolean containsNulls,
            @JsonProperty("constraints") String constraints,
            @JsonProperty("nodeId") String nodeId,
            @JsonProperty("fieldId") String fieldId,
            @JsonProperty("entityName") String entityName,
            @JsonProperty("originalNodeId") String originalNodeId,
            @JsonProperty("originalOrdinal") int originalOrdinal,
            @JsonProperty("props") ImmutableMap<String, String> props,
            @JsonProperty("isGenerated") boolean isGenerated
    ) {
        // The semantic role is fixed here, so no caller or builder can give a PhysicalField a
        // different one.
        super(name, datatype, collation, containsNulls, constraints, nodeId, fieldId, originalNodeId, originalOrdinal, false, LogicalField.UNDEFINED_SEMANTICROLE, props, isGenerated);
        this.entityName = entityName;
    }

    public String getEntityName() {

        return entityName;
    }

    /**
     * Converts the entity name with the nameToExpression helper from the base class. A null
     * entityName is handed to that helper as is.
     */
    public String entityNameAsExpression() {

        return nameToExpression(entityName);
    }

    @Override
    public PhysicalFieldBuilder toBuilder() {
        return new PhysicalFieldBuilder(
                getName(), getDatatype(), getCollation(), isContainsNulls(), getConstraints(), getNodeId(),
                getFieldId(), entityName, getOriginalNodeId(), getOriginalOrdinal(), getProps(),
                getIsGenerated());
    }

}
