/*
 * A Jackson-mapped transform node that describes how new rows are produced. A polymorphic
 * generator names the columns involved, a step object gives the increment, and an enum gives a
 * global default choice. The constructor takes all three under their JSON property names, and
 * setters can replace them later. Equality and hashing first fold in the inherited TransformNode
 * state and then compare these fields.
 */
package com.vallalor.loom.doc.fileformat.v2021_3_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;

import java.util.Objects;

/**
 * New rows. 
 */
public class NewRows extends TransformNode {
    /**
     * Read and written by constant name, so renaming a constant changes the accepted JSON text;
     * for example "LAST" maps to LAST.
     */
    public enum DefaultValueType {
        NULL,
        ZERO,
        LAST,
    }

    @JsonProperty("newRowsGenerator")
    private NewRowsGenerator newRowsGenerator;

    @JsonProperty("step")
    private NewRowsIntStep step;

    @JsonProperty("globalDefaultValue")
    private DefaultValueType globalDefaultValue;

    public NewRows(@JsonProperty("newRowsGenerator") NewRowsGenerator newRowsGenerator,
                   @JsonProperty("step") NewRowsIntStep step,
                   @JsonProperty("globalDefaultValue") DefaultValueType globalDefaultValue) {
        this.newRowsGenerator = newRowsGenerator;
        this.step = step;
        this.globalDefaultValue = globalDefaultValue;
    }

    public NewRowsGenerator getNewRowsGenerator() {
        return newRowsGenerator;
    }

    public void setNewRowsGenerator(NewRowsGenerator newRowsGenerator) {
        this.newRowsGenerator = newRowsGenerator;
    }

    public NewRowsIntStep getStep() {
        return step;
    }

    public void setStep(NewRowsIntStep step) {
        this.step = step;
    }

    public DefaultValueType getGlobalDefaultValue() {
        return globalDefaultValue;
    }

    public void setGlobalDefaultValue(DefaultValueType globalDefaultValue) {
        this.globalDefaultValue = globalDefaultValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NewRows)) {
            return false;
        }
        // The inherited fields must match first. The three fields here are then compared with
        // Objects.equals, so two null generators count as equal.
        if (!super.equals(obj)) {
            return false;
        }
        NewRows newRows = (NewRows) obj;
        return Objects.equals(newRowsGenerator, newRows.newRowsGenerator) &&
                Objects.equals(step, newRows.step) &&
                Objects.equals(globalDefaultValue, newRows.globalDefaultValue);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects get equal hash codes.
        return Objects.hash(super.hashCode(),
                newRowsGenerator,
                step,
                globalDefaultValue);
    }
}
