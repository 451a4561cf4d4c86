package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * Immutable value naming one field, a column name and whether that name is a literal or an
 * identifier. Jackson builds it through the annotated constructor.
 */
@Immutable
public class ColumnToRowBinding {
    @JsonProperty
    private final String boundField;
    @JsonProperty
    private final String boundValue;
    @JsonProperty
    private final ColumnToRowBindingType bindingType;

    @JsonCreator
    public ColumnToRowBinding(@JsonProperty("boundField") String boundField,
            @JsonProperty("boundValue") String boundValue,
            @JsonProperty("bindingType") ColumnToRowBindingType bindingType) {
        this.boundField = boundField;
        this.boundValue = boundValue;
        this.bindingType = bindingType;
    }

    /**
     * The field name to bind the column name to
     * @return
     */
    public String getBoundField() {
        return boundField;
    }

    /**
     * The column name to bind
     * @return
     */
    public String getBoundValue() {
        return boundValue;
    }

    /**
     * Whether the column name is used to reference an existing field
     * or if it is a literal value to append to the Unpivoted row
     * @return
     */
    public ColumnToRowBindingType getBindingType() {
        return bindingType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also admits subclasses. Equality covers exactly the three fields that
        // hashCode hashes.
        if (!(obj instanceof ColumnToRowBinding)) {
            return false;
        }
        ColumnToRowBinding that = (ColumnToRowBinding) obj;
        return
            Objects.equals(this.boundField, that.boundField)
            && Objects.equals(this.boundValue, that.boundValue)
            && this.bindingType == that.getBindingType();
    }

    @Override
    public String toString() {
        return "Bound Field: " + boundField
                + "  Bound Value: " + boundValue
                + " Binding Type: " + bindingType.toString();
    }

    @Override
    public int hashCode() {
        // This uses the same three fields as equals, so equal bindings hash alike.
        return Objects.hash(boundField, boundValue, bindingType);
    }
}
