/*
 * Extends the new-rows transform with two column-name parameters, both StringParameter values that
 * are passed through unchanged. The constructor forwards the generator, step and default to
 * NewRows and stores the two names itself. Equality first rejects any object that is not a
 * NewRowsAnalysis and then defers to NewRows. Only after that are the two names compared.
 */
package com.vallalor.loom.doc.fileformat.v2021_3_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Objects;

/**
 * New rows, specialization for analysis. 
 */
public class NewRowsAnalysis extends NewRows {
    @JsonProperty("isGeneratedColumnName")
    private StringParameter isGeneratedColumnName;

    @JsonProperty("generatedByColumnName")
    private StringParameter generatedByColumnName;

    public NewRowsAnalysis(@JsonProperty("newRowsGenerator") NewRowsGenerator newRowsGenerator,
                           @JsonProperty("step") NewRowsIntStep step,
                           @JsonProperty("globalDefaultValue") DefaultValueType globalDefaultValue,
                           @JsonProperty("isGeneratedColumnName") StringParameter isGeneratedColumnName,
                           @JsonProperty("generatedByColumnName") StringParameter generatedByColumnName) {
        super(newRowsGenerator, step, globalDefaultValue);
        this.isGeneratedColumnName = isGeneratedColumnName;
        this.generatedByColumnName = generatedByColumnName;
    }

    public StringParameter getIsGeneratedColumnName() {
        return isGeneratedColumnName;
    }

    public void setIsGeneratedColumnName(StringParameter isGeneratedColumnName) {
        this.isGeneratedColumnName = isGeneratedColumnName;
    }

    public StringParameter getGeneratedByColumnName() {
        return generatedByColumnName;
    }

    public void setGeneratedByColumnName(StringParameter generatedByColumnName) {
        this.generatedByColumnName = generatedByColumnName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NewRowsAnalysis)) {
            return false;
        }
        // Covers the generator, step, global default and TransformNode state, so only the two name
        // parameters remain to compare below.
        if (!super.equals(obj)) {
            return false;
        }
        NewRowsAnalysis newRowsAnalysis = (NewRowsAnalysis) obj;
        return Objects.equals(isGeneratedColumnName, newRowsAnalysis.isGeneratedColumnName) &&
                Objects.equals(generatedByColumnName, newRowsAnalysis.generatedByColumnName);
    }

    @Override
    public int hashCode() {
        // Chains the NewRows hash, which already covers the shared fields, with the two names,
        // matching what equals compares.
        return Objects.hash(super.hashCode(),
                isGeneratedColumnName,
                generatedByColumnName);
    }
}
