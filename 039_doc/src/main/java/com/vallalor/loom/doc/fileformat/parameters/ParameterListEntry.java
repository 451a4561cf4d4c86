/*
 * Single allowed value of a list domain, bound to the JSON value property. Equality and hashing
 * use only that string, so entries with equal text are interchangeable in sets and lists.
 */
package com.vallalor.loom.doc.fileformat.parameters;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * One allowed value of a {@link ParameterListDomain}.
 */
public class ParameterListEntry {

    @JsonProperty("value")
    public String value;

    @JsonCreator
    public ParameterListEntry(@JsonProperty("value") String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Two entries whose values are both null are equal, and hashCode gives 0 for a null value.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ParameterListEntry && Objects.equals(value, ((ParameterListEntry) obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
