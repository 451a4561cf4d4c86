/*
 * Adds a column's bins and its row and distinct value counts to an analysis result. It is built
 * from JSON through the annotated constructor, whose version and errors go to the base class.
 */
package com.vallalor.loom.analyzers.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The bins of one column, in domain order, with the column's row count and distinct value count.
 */
public class BinningResult extends AnalysisResult {
    @JsonProperty("bins")
    private final List<Bin> bins;
    @JsonProperty("totalCount")
    private final long totalCount;
    @JsonProperty("distinctCount")
    private final long distinctCount;

    @JsonCreator
    public BinningResult(@JsonProperty("version") long version,
                         @JsonProperty("bins") List<Bin> bins,
                         @JsonProperty("totalCount") long totalCount,
                         @JsonProperty("distinctCount") long distinctCount,
                         @JsonProperty("errors") List<AnalyzerException> errors) {
        super(version, errors);
        // A null list from JSON becomes an empty one, so getBins and equals never meet null.
        this.bins = bins != null ? bins : new ArrayList<>();
        this.totalCount = totalCount;
        this.distinctCount = distinctCount;
    }

    public List<Bin> getBins() {
        return bins;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getDistinctCount() {
        return distinctCount;
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks at the version, the total count and the bins in list order, each bin
        // compared by Bin.equals; the distinct count and the errors do not take part.
        return o instanceof BinningResult && getVersion() == ((BinningResult) o).getVersion()
                && totalCount == ((BinningResult) o).totalCount && bins.equals(((BinningResult) o).bins);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getVersion(), bins, totalCount);
    }
}
