/*
 * Immutable settings for an incremental strategy tied to a control field's maximum: the control
 * and output fields, the nodes and table involved, the connection, and the resolved maximum once
 * known. Instances come from JSON or the short constructor and are then replaced rather than
 * changed: copyWithResolvedValue records a found maximum and copyAndDeactivate turns the inherited
 * flag off. Equality and hashing cover every field of this class but not the inherited flag.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.lang.api.types.FieldType;

import java.util.Map;
import java.util.Objects;

public class IncrementalMaxOutputStrategy extends IncrementalConfig
{
    final String controlField;
    final String outputNodeId;
    final FieldType outputField;

    final String inputNodeName;

    final String outputNodeName;
    final String outputTableName;
    final String connectionId;
    /**
     * Kept by reference, not copied, so changes the caller makes to the map show through this
     * object and all its copies.
     */
    final Map<String, String> connectionAttributes;
    /**
     * Null until copyWithResolvedValue supplies a value; the short constructor always leaves it
     * null.
     */
    final String resolvedValue;
    /**
     * Stored as passed and may be null; the JSON property name differs from the constructor
     * parameter name.
     */
    final ImmutableSet<String> wildcardUnionIncrementalFields;

    /**
     * Jackson entry point and the single path every other constructor and copy method goes
     * through, so a new field must be added here and in each copy call.
     */
    @JsonCreator
    public IncrementalMaxOutputStrategy(
            @JsonProperty("controlField") String controlField,
            @JsonProperty("outputNodeId") String outputNodeId,
            @JsonProperty("outputField") FieldType outputField,
            @JsonProperty("inputNodeName") String inputNodeName,
            @JsonProperty("outputNodeName") String outputNodeName,
            @JsonProperty("outputTableName") String outputTableName,
            @JsonProperty("connectionId") String connectionId,
            @JsonProperty("connectionAttributes") Map<String, String> connectionAttributes,
            @JsonProperty("resolvedValue") String resolvedValue,
            @JsonProperty("shouldApplyIncremental") boolean shouldApplyIncremental,
            @JsonProperty("wildcardUnionIncrementalFields") ImmutableSet<String> incrementalFields)
    {
        super(shouldApplyIncremental);
        this.controlField = controlField;
        this.outputNodeId = outputNodeId;
        this.outputField = outputField;
        this.inputNodeName = inputNodeName;
        this.outputNodeName = outputNodeName;
        this.outputTableName = outputTableName;
        this.connectionId = connectionId;
        this.connectionAttributes = connectionAttributes;
        this.resolvedValue = resolvedValue;
        this.wildcardUnionIncrementalFields = incrementalFields;
    }

    /**
     * Short form known only by control field, output node and field, input node and wildcard
     * fields: output node name, table, connection, attributes and resolved value are null, and
     * incremental application starts off.
     */
    public IncrementalMaxOutputStrategy(String controlField, String outputNodeId, FieldType outputField, String inputNodeName,
                                        ImmutableSet<String> wildcardUnionIncrementalFields)
    {
        this(controlField, outputNodeId, outputField, inputNodeName, null, null, null, null, null, false, wildcardUnionIncrementalFields);
    }

    public String getControlField() { return controlField; }

    public String getOutputNodeId() { return outputNodeId; }

    public FieldType getOutputField() { return outputField; }

    public String getInputNodeName() { return inputNodeName; }

    public String getOutputNodeName()
    {
        return outputNodeName;
    }

    public String getOutputTableName()
    {
        return outputTableName;
    }

    public String getConnectionId()
    {
        return connectionId;
    }

    public Map<String, String> getConnectionAttributes()
    {
        return connectionAttributes;
    }

    public String getResolvedValue()
    {
        return resolvedValue;
    }

    public ImmutableSet<String> getWildcardUnionIncrementalFields()
    {
        return wildcardUnionIncrementalFields;
    }

    /**
     * Returns a copy whose resolvedValue is maxValue, keeping the activation flag and every other
     * field; the original is untouched.
     */
    public IncrementalMaxOutputStrategy copyWithResolvedValue(String maxValue)
    {
        return new IncrementalMaxOutputStrategy(this.controlField, this.outputNodeId, this.outputField, this.inputNodeName,
                this.outputNodeName, this.outputTableName, this.connectionId, this.connectionAttributes, maxValue,
                this.shouldApplyIncremental, this.wildcardUnionIncrementalFields);
    }

    /**
     * Returns a copy with shouldApplyIncremental false and everything else kept, resolvedValue
     * included.
     */
    public IncrementalMaxOutputStrategy copyAndDeactivate()
    {
        return new IncrementalMaxOutputStrategy(this.controlField, this.outputNodeId, this.outputField, this.inputNodeName,
                this.outputNodeName, this.outputTableName, this.connectionId, this.connectionAttributes, this.resolvedValue,
                false, this.wildcardUnionIncrementalFields);
    }

    /**
     * Requires the exact same class, then compares the ten fields of this class;
     * shouldApplyIncremental is not among them, so a copyAndDeactivate result equals its source.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass()))
        {
            return false;
        }

        IncrementalMaxOutputStrategy that = (IncrementalMaxOutputStrategy) o;

        return Objects.equals(controlField, that.controlField) &&
               Objects.equals(outputNodeId, that.outputNodeId) &&
               Objects.equals(outputField, that.outputField) &&
               Objects.equals(inputNodeName, that.inputNodeName) &&
               Objects.equals(outputNodeName, that.outputNodeName) &&
               Objects.equals(outputTableName, that.outputTableName) &&
               Objects.equals(connectionId, that.connectionId) &&
               Objects.equals(connectionAttributes, that.connectionAttributes) &&
               Objects.equals(resolvedValue, that.resolvedValue) &&
               Objects.equals(wildcardUnionIncrementalFields, that.wildcardUnionIncrementalFields);
    }

    /**
     * Hashes the same ten fields that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(controlField, outputNodeId, outputField, inputNodeName, outputNodeName, outputTableName, connectionId, connectionAttributes, resolvedValue, wildcardUnionIncrementalFields);
    }
}
