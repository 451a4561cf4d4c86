/*
 * Holds one remap condition as three string parameters, a comparator, a field expression and a
 * value expression, each bound to a JSON key of the same name and marked @NotNull for bean
 * validation. Equality and hash both cover all three fields, so conditions can be compared by
 * value or kept in hash-based collections.
 */
package com.vallalor.loom.doc.fileformat.future;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

public class RemapCondition {

    @NotNull
    @JsonProperty("comparator")
    StringParameter comparator;

    @NotNull
    @JsonProperty("fieldExpression")
    StringParameter fieldExpression;

    @NotNull
    @JsonProperty("valueExpression")
    StringParameter valueExpression;

    public RemapCondition() {}

    public RemapCondition(StringParameter comparator, StringParameter fieldExpression, StringParameter valueExpression) {
        this.comparator = comparator;
        this.fieldExpression = fieldExpression;
        this.valueExpression = valueExpression;
    }

    public StringParameter getComparator() {
        return comparator;
    }

    public void setComparator(StringParameter comparator) {
        this.comparator = comparator;
    }

    public StringParameter getFieldExpression() {
        return fieldExpression;
    }

    public void setFieldExpression(StringParameter fieldExpression) {
        this.fieldExpression = fieldExpression;
    }

    public StringParameter getValueExpression() {
        return valueExpression;
    }

    public void setValueExpression(StringParameter valueExpression) {
        this.valueExpression = valueExpression;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // The instanceof test returns false for null and accepts subclasses.
        if (!(other instanceof RemapCondition)) {
            return false;
        }

        RemapCondition remapCondition = (RemapCondition) other;
        // Objects.equals treats two null parameters as equal, so two empty conditions match.
        return Objects.equals(this.comparator, remapCondition.comparator) &&
                Objects.equals(this.fieldExpression, remapCondition.fieldExpression) &&
                Objects.equals(this.valueExpression, remapCondition.valueExpression);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal conditions always share a hash.
        return Objects.hash(comparator, fieldExpression, valueExpression);
    }
}
