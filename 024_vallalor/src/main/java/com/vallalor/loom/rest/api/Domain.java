/*
 * Versioned map of column name to binning result for a field. The version is fixed when the object
 * is built, while the ranges can be swapped with a chaining setter. Two Domain objects are equal
 * only when both the version and the range map are equal.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.api.BinningResult;

import java.util.Map;
import java.util.Objects;

/**
 * Logical column ranges for the field.
 */
public class Domain {
    @JsonProperty("version")
    final long version;
    @JsonProperty("columnRanges")
    Map<String, BinningResult> columnRanges;

    public Domain(
            @JsonProperty("version") long version,
            @JsonProperty("columnRanges") Map<String, BinningResult> columnRanges) {
        this.version = version;
        this.columnRanges = columnRanges;
    }

    public long getVersion() {
        return version;
    }

    public Map<String, BinningResult> getColumnRanges() {
        return columnRanges;
    }

    /**
     * Returns this so calls can be chained. The map passed in is stored as is, and it counts
     * toward equals and hashCode afterwards.
     */
    public Domain setColumnRanges(Map<String, BinningResult> columnRanges) {
        this.columnRanges = columnRanges;
        return this;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof Domain) {
            Domain domain = (Domain) object;
            // The long version is boxed for Objects.equals, which gives the same result as
            // comparing with ==.
            return Objects.equals(version, domain.version) &&
                    Objects.equals(columnRanges, domain.columnRanges);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(version, columnRanges);
    }
}
