/*
 * Carries the field name and the user's delimiter for a split request; equality and hashing cover
 * both.
 */
package com.vallalor.loom.analyzers.patternAnalyzers.context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Asks for the parts a user-chosen delimiter splits a field's values into.
 */
public class CustomSplitContext extends SplitContext {
    /** The delimiter the user chose */
    @JsonProperty("delimiter")
    private final String delimiter;

    @JsonCreator
    public CustomSplitContext(@JsonProperty("fieldName") String fieldName,
            @JsonProperty("delimiter") String delimiter) {
        super(fieldName);
        this.delimiter = delimiter;
    }

    public String getDelimiter() {
        return delimiter;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing exact classes means a plain SplitContext never equals a CustomSplitContext
        // with the same field name.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        CustomSplitContext other = (CustomSplitContext) o;
        // A null delimiter is allowed here. The register passes it on unchanged, and SplitAnalyzer
        // then falls back to its candidate list.
        return Objects.equals(delimiter, other.delimiter);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), delimiter);
    }
}
