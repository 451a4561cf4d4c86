/*
 * Jackson-bound request. Equality and hashing go by the field list alone, so two requests for the
 * same fields in the same order are equal. The list is stored as given and may be null.
 */
package com.vallalor.loom.analyzers.adpAnalyzers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Asks for cleaning suggestions over some fields.
 */
public class SuggestionContext {
    /** The fields suggestions are made for */
    @JsonProperty("fields")
    private final List<String> fields;

    @JsonCreator
    public SuggestionContext(@JsonProperty("fields") List<String> fields) {
        this.fields = fields;
    }

    public List<String> getFields() {
        return fields;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to this class.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        SuggestionContext other = (SuggestionContext) o;
        return Objects.equals(fields, other.fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fields);
    }
}
