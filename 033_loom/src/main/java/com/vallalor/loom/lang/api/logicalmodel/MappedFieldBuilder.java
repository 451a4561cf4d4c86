/*
 * Collects values for a MappedField and for the field it will wrap; build passes them to the
 * MappedField constructor, which takes provenance and merged props from that wrapped field.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableMap;

public class MappedFieldBuilder extends LogicalFieldBuilder {
    private LogicalField originalField;

    public MappedFieldBuilder() {
        super();
    }

    /**
     * Copies datatype, collation, nullability, constraints, props and the generated flag from the
     * source field, and takes only the name, node id and field id as new values;
     * JoinedEntityBuilder uses it to rename a colliding join field.
     */
    public MappedFieldBuilder(String newName, String nodeId, String fieldId, LogicalField originalField) {
        super(newName, originalField.getDatatype(), originalField.getCollation(), originalField.isContainsNulls(),
                originalField.getConstraints(), nodeId, fieldId, originalField.getProps(), originalField.getIsGenerated());
        this.originalField = originalField;
    }

    public MappedFieldBuilder(String name, String datatype, String collation, boolean containsNulls, String constraints,
                              String nodeId, String fieldId, LogicalField originalField, ImmutableMap<String, String> props) {
        super(name, datatype, collation, containsNulls, constraints, nodeId, fieldId, props, false);
        this.originalField = originalField;
    }

    public LogicalField getOriginalField() {
        return originalField;
    }

    public MappedFieldBuilder setOriginalField(LogicalField originalField) {
        this.originalField = originalField;
        return this;
    }

    @Override
    public MappedField build() {
        return new MappedField(name, datatype, collation, containsNulls, constraints, nodeId, fieldId,
                originalField, props);
    }

}
