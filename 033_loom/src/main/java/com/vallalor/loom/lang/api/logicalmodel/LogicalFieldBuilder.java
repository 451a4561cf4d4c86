/*
 * Holds mutable copies of the LogicalField values so that a subclass builder can set them with
 * chained calls and then build a new immutable field. The type parameter is the concrete builder,
 * and each setter casts this to it so that chains keep the subclass type. Only the subclass
 * defines build, and it decides which of these values reach the field.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;

/**
 * Contains all the fields from {@link LogicalField}. This provides a builder for subclasses
 * of {@link LogicalField} to more easily build up the subclasses while only requiring
 * the following methods be implemented in the subclass:
 * <code>subclassBuilder.setSubclassSpecificMember().setFoo().setBar().build()</code>
 */
public abstract class LogicalFieldBuilder<T extends LogicalFieldBuilder> {
    /**
     * These mirror the LogicalField values, minus originalNodeId and originalOrdinal, which a
     * subclass derives in its own way.
     */
    protected String name;
    protected String datatype;
    protected String collation;
    protected boolean containsNulls;
    protected String constraints;
    protected String nodeId;
    protected String fieldId;
    protected boolean errorField;
    protected SemanticRole semanticRole;
    protected ImmutableMap<String, String> props;
    protected boolean isGenerated;

    /**
     * Starts props as an empty map so addProp can be called on a new builder; errorField and
     * semanticRole stay false and null until set.
     */
    public LogicalFieldBuilder() {
        this.props = ImmutableMap.of();
    }

    /**
     * Takes every value except errorField and semanticRole, which keep their defaults.
     */
    public LogicalFieldBuilder(String name, String datatype, String collation, boolean containsNulls,
                               String constraints, String nodeId, String fieldId, ImmutableMap<String, String> props, boolean isGenerated) {
        this.name = name;
        this.datatype = datatype;
        this.collation = collation;
        this.containsNulls = containsNulls;
        this.constraints = constraints;
        this.nodeId = nodeId;
        this.fieldId = fieldId;
        this.props = props;
        this.isGenerated = isGenerated;
    }

    public String getName() {
        return name;
    }

    public T setName(String name) {
        this.name = name;
        // Unchecked cast to the builder's own type, which holds only when a subclass passes itself
        // as T.
        return (T) this;
    }

    public String getDatatype() {
        return datatype;
    }

    public T setDatatype(String datatype) {
        this.datatype = datatype;
        return (T) this;
    }

    public String getCollation() {
        return collation;
    }

    public T setCollation(String collation) {
        this.collation = collation;
        return (T) this;
    }

    public boolean isContainsNulls() {
        return containsNulls;
    }

    public T setContainsNulls(boolean containsNulls) {
        this.containsNulls = containsNulls;
        return (T) this;
    }

    public String getConstraints() {
        return constraints;
    }

    public T setConstraints(String constraints) {
        this.constraints = constraints;
        return (T) this;
    }


    public String getNodeId() {
        return nodeId;
    }

    public T setNodeId(String nodeId) {
        this.nodeId = nodeId;
        return (T) this;
    }

    public String getFieldId() {
        return fieldId;
    }

    public T setFieldId(String fieldId) {
        this.fieldId = fieldId;
        return (T) this;
    }

    public boolean isErrorField() {
        return errorField;
    }

    public T setErrorField(boolean errorField) {
        this.errorField = errorField;
        return (T) this;
    }

    public SemanticRole getSemanticRole() {
        return semanticRole;
    }

    public T setSemanticRole(SemanticRole semanticRoleName) {
        this.semanticRole = semanticRoleName;
        return (T) this;
    }

    public ImmutableMap<String, String> getProps() {
        return props;
    }

    /**
     * Builds a fresh map with the new entry first, then copies the old entries except one with the
     * same key, because Guava's ImmutableMap builder rejects duplicate keys at build time; e.g.
     * props {a=1, b=2} with addProp("a", "9") gives {a=9, b=2}.
     */
    public T addProp(String newKey, String newValue) {
        ImmutableMap.Builder newProps = ImmutableMap.builder().put(newKey,newValue);
        props.forEach((oldKey,oldValue)->{ if (!oldKey.equals(newKey)) newProps.put(oldKey, oldValue); });
        props = newProps.build();
        return (T) this;
    }

    public boolean getIsGenerated() {
        return isGenerated;
    }

    public T setIsGenerated(boolean isGenerated) {
        this.isGenerated = isGenerated;
        return (T) this;
    }

    public abstract <T> T build();
}
