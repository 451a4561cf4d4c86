package com.vallalor.loom.analyzers.multiRowCalcAnalyzers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Asks for a preview of a lookup calculation: each row gets the target column's value of the row offset rows away in the order.
 */
public class LookupCalcContext {
    /** The row order */
    @JsonProperty("orderByColumns")
    private final List<SortColumn> orderByColumns;
    /** The column whose value is looked up */
    @JsonProperty("targetColumn")
    private final String targetColumn;
    /** The row offset looked up (negative: earlier rows) */
    @JsonProperty("offset")
    private final int offset;

    @JsonCreator
    public LookupCalcContext(@JsonProperty("orderByColumns") List<SortColumn> orderByColumns,
            @JsonProperty("targetColumn") String targetColumn,
            @JsonProperty("offset") int offset) {
        this.orderByColumns = orderByColumns;
        this.targetColumn = targetColumn;
        this.offset = offset;
    }

    public List<SortColumn> getOrderByColumns() {
        return orderByColumns;
    }

    public String getTargetColumn() {
        return targetColumn;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        LookupCalcContext other = (LookupCalcContext) o;
        return Objects.equals(orderByColumns, other.orderByColumns) && Objects.equals(targetColumn, other.targetColumn) && Objects.equals(offset, other.offset);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orderByColumns, targetColumn, offset);
    }
}
