package com.vallalor.loom.analyzers.multiRowCalcAnalyzers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Asks for a preview of a fixed level-of-detail calculation: the aggregation of a column for each combination of the group-by columns.
 */
public class FixedLODCalcContext {
    /** The column aggregated */
    @JsonProperty("aggregationColumn")
    private final String aggregationColumn;
    /** The columns that fix the level of detail */
    @JsonProperty("groupByColumns")
    private final List<String> groupByColumns;
    /** Sum, min, max, avg or count */
    @JsonProperty("aggregation")
    private final String aggregation;

    @JsonCreator
    public FixedLODCalcContext(@JsonProperty("aggregationColumn") String aggregationColumn,
            @JsonProperty("groupByColumns") List<String> groupByColumns,
            @JsonProperty("aggregation") String aggregation) {
        this.aggregationColumn = aggregationColumn;
        this.groupByColumns = groupByColumns;
        this.aggregation = aggregation;
    }

    public String getAggregationColumn() {
        return aggregationColumn;
    }

    public List<String> getGroupByColumns() {
        return groupByColumns;
    }

    public String getAggregation() {
        return aggregation;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        FixedLODCalcContext other = (FixedLODCalcContext) o;
        return Objects.equals(aggregationColumn, other.aggregationColumn) && Objects.equals(groupByColumns, other.groupByColumns) && Objects.equals(aggregation, other.aggregation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(aggregationColumn, groupByColumns, aggregation);
    }
}
