/*
 * Represents a field derived from another field, such as one renamed during a join, and keeps a
 * reference to that field. Its provenance (original node id and ordinal, error flag and semantic
 * role) comes from the wrapped field, while its name, type details, node id and field id are its
 * own. Its props are merged with those of the wrapped field, and it always reports isGenerated as
 * false.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

public class MappedField extends LogicalField {
    private final LogicalField actualField;

    /**
     * The field's own props win on a shared key: props {a=1} over original {a=2, b=3} give {a=1,
     * b=3}.
     */
    private static ImmutableMap<String, String> mergeProps(
            LogicalField originalField,
            ImmutableMap<String, String> props) {
        ImmutableMap.Builder builder = ImmutableMap.builder();
        builder.putAll(props);
        originalField.getProps().forEach((String key, String value) -> {
            if (!props.containsKey(key)) {
                builder.put(key, value);
            }
        });
        return builder.build();
    }

    public MappedField(
            @JsonProperty("name") String name,
            @JsonProperty("datatype") String datatype,
            @JsonProperty("collation") String collation,
            @JsonProperty("containsNulls") boolean containsNulls,
            @JsonProperty("constraints") String constraints,
            @JsonProperty("nodeId") String nodeId,
            @JsonProperty("fieldId") String fieldId,
            @JsonProperty("actualField") LogicalField actualField,
            @JsonProperty("props") ImmutableMap<String, String> props) {
        // Merge properties from the original field with properties from the mapped field.
        super(name, datatype, collation, containsNulls, constraints, nodeId, fieldId,
                actualField.getOriginalNodeId(), actualField.getOriginalOrdinal(),
                actualField.isErrorField(), actualField.semanticRole,
                mergeProps(actualField, props),
                false /* isGenerated */);
        this.actualField = actualField;
    }

    /**
     * Returns only the directly wrapped field; if that field is itself a MappedField, it is not
     * unwrapped further.
     */
    @Override
    public LogicalField getOriginalField() {
        return actualField;
    }

    /**
     * Passes the props that are already merged, so rebuilding merges them again with no change,
     * because every wrapped key is already present.
     */
    @Override
    public MappedFieldBuilder toBuilder() {
        return new MappedFieldBuilder(getName(), getDatatype(), getCollation(), isContainsNulls(),
                getConstraints(), getNodeId(), getFieldId(), getActualField(), getProps());
    }

    public LogicalField getActualField() {
        return actualField;
    }
}
