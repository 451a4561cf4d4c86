package com.vallalor.loom.analyzers.clusteringAnalyzers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Asks for groups of a field's values that differ only in case, spacing or punctuation.
 */
public class FuzzyClusteringContext {
    /** The field whose values are clustered */
    @JsonProperty("fieldName")
    private final String fieldName;

    @JsonCreator
    public FuzzyClusteringContext(@JsonProperty("fieldName") String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        FuzzyClusteringContext other = (FuzzyClusteringContext) o;
        return Objects.equals(fieldName, other.fieldName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldName);
    }
}
