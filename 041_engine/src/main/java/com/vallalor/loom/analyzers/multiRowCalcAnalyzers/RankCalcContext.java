package com.vallalor.loom.analyzers.multiRowCalcAnalyzers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Asks for a preview of a rank calculation: the rank of each row by the ranked columns (equal rows share a rank).
 */
public class RankCalcContext {
    /** The columns ranked by, in order */
    @JsonProperty("rankedColumns")
    private final List<SortColumn> rankedColumns;

    @JsonCreator
    public RankCalcContext(@JsonProperty("rankedColumns") List<SortColumn> rankedColumns) {
        this.rankedColumns = rankedColumns;
    }

    public List<SortColumn> getRankedColumns() {
        return rankedColumns;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        RankCalcContext other = (RankCalcContext) o;
        return Objects.equals(rankedColumns, other.rankedColumns);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rankedColumns);
    }
}
