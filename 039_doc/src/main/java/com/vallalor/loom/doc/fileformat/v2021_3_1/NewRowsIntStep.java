/*
 * Holds the integer increment used by NewRows and is the root of the step hierarchy. Jackson reads
 * the stepType property: "newRowsIntStep" builds this class itself, and "newRowsDateStep" builds
 * the date subclass.
 */
package com.vallalor.loom.doc.fileformat.v2021_3_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;

import java.util.Objects;

/**
 * New rows int step. 
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "stepType")
@JsonSubTypes({
        @JsonSubTypes.Type(
                value = NewRowsIntStep.class,
                name = "newRowsIntStep"),
        @JsonSubTypes.Type(
                value = NewRowsDateStep.class,
                name = "newRowsDateStep")
})
public class NewRowsIntStep {
    @JsonProperty("step")
    private IntParameter step;

    public NewRowsIntStep(@JsonProperty("step") IntParameter step) {
        this.step = step;
    }

    public IntParameter getStep() {
        return step;
    }

    public void setStep(IntParameter step) {
        this.step = step;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NewRowsIntStep)) {
            return false;
        }
        // The exact-class test keeps a plain step from equalling a NewRowsDateStep, so the result
        // is the same whichever object is asked across the hierarchy.
        if (obj.getClass() != getClass()) {
            return false;
        }
        NewRowsIntStep newRowsIntStep = (NewRowsIntStep) obj;
        return Objects.equals(step, newRowsIntStep.step);
    }

    @Override
    public int hashCode() {
        // Hashes only the step parameter; subclasses fold this value into their own hash.
        return Objects.hash(step);
    }
}
