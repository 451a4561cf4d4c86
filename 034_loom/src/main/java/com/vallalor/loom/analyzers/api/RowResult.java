package com.vallalor.loom.analyzers.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A page of result rows of an endpoint: the column names and, for each row, its values in column
 * order, starting at row {@code firstRow} of the result.
 */
public class RowResult extends AnalysisResult {
    @JsonProperty("columns")
    private final List<String> columns;
    @JsonProperty("rows")
    private final List<List<Object>> rows;
    @JsonProperty("firstRow")
    private final long firstRow;

    @JsonCreator
    public RowResult(@JsonProperty("version") long version,
                     @JsonProperty("columns") List<String> columns,
                     @JsonProperty("rows") List<List<Object>> rows,
                     @JsonProperty("firstRow") long firstRow) {
        super(version);
        this.columns = columns;
        this.rows = rows;
        this.firstRow = firstRow;
    }

    public List<String> getColumns() {
        return columns;
    }

    public List<List<Object>> getRows() {
        return rows;
    }

    public long getFirstRow() {
        return firstRow;
    }
}
