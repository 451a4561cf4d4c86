/*
 * Holds the smallest and largest per-value count of a bin, read from and written to JSON through
 * the annotated constructor and fields.
 */
package com.vallalor.loom.analyzers.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Frequency statistics of the distinct values in a bin: the smallest and largest count of one value.
 */
public class BinStat {
    @JsonProperty("minCount")
    private final long minCount;
    @JsonProperty("maxCount")
    private final long maxCount;

    @JsonCreator
    public BinStat(@JsonProperty("minCount") long minCount, @JsonProperty("maxCount") long maxCount) {
        this.minCount = minCount;
        this.maxCount = maxCount;
    }

    public long getMinCount() {
        return minCount;
    }

    public long getMaxCount() {
        return maxCount;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so no separate null check is needed; both counts must
        // match.
        return o instanceof BinStat && ((BinStat) o).minCount == minCount && ((BinStat) o).maxCount == maxCount;
    }

    @Override
    public int hashCode() {
        // Hashes the same two counts that equals compares.
        return Objects.hash(minCount, maxCount);
    }
}
