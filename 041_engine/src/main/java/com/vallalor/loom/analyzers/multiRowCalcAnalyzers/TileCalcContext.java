package com.vallalor.loom.analyzers.multiRowCalcAnalyzers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Asks for a preview of a tile calculation: the rows in order cut into numTiles tiles of about equal size.
 */
public class TileCalcContext {
    /** The row order */
    @JsonProperty("orderByColumns")
    private final List<SortColumn> orderByColumns;
    /** The number of tiles */
    @JsonProperty("numTiles")
    private final int numTiles;

    @JsonCreator
    public TileCalcContext(@JsonProperty("orderByColumns") List<SortColumn> orderByColumns,
            @JsonProperty("numTiles") int numTiles) {
        this.orderByColumns = orderByColumns;
        this.numTiles = numTiles;
    }

    public List<SortColumn> getOrderByColumns() {
        return orderByColumns;
    }

    public int getNumTiles() {
        return numTiles;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        TileCalcContext other = (TileCalcContext) o;
        return Objects.equals(orderByColumns, other.orderByColumns) && Objects.equals(numTiles, other.numTiles);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orderByColumns, numTiles);
    }
}
