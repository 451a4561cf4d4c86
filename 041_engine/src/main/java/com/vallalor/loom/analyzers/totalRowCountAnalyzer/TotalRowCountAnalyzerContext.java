/*
 * An empty request for a row count: any two instances of this exact class are equal, and hashing
 * the class name keeps their hashes the same.
 */
package com.vallalor.loom.analyzers.totalRowCountAnalyzer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Asks for the number of rows of a result.
 */
public class TotalRowCountAnalyzerContext {

    @JsonCreator
    public TotalRowCountAnalyzerContext() {
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName());
    }
}
