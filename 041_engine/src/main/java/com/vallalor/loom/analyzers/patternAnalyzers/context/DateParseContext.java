package com.vallalor.loom.analyzers.patternAnalyzers.context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Asks which date format parses most values of a string field.
 */
public class DateParseContext {
    /** The string field to parse as dates */
    @JsonProperty("fieldName")
    private final String fieldName;

    @JsonCreator
    public DateParseContext(@JsonProperty("fieldName") String fieldName) {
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
        DateParseContext other = (DateParseContext) o;
        return Objects.equals(fieldName, other.fieldName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldName);
    }
}
