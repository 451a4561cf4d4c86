package com.vallalor.loom.doc.fileformat.v2021_4_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.multirowcalc.SpecificRowCalc;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;

import java.util.List;

/**
 * Tile calc specific row calculation: holds the information needed to perform a tile operation.
 */
public class TileCalc extends SpecificRowCalc {

    /**
     * groupByColumns is the list of columns we partition (group) by.
     */
    @JsonProperty("groupByColumns")
    private List<String> groupByColumns;

    /**
     * orderByColumns represents the order in which the tiles are computed. Each column has a sort type.
     */
    @JsonProperty("orderByColumns")
    private List<OrderByColumn> orderByColumns;

    /**
     * numTiles represents the number of tiles to compute.
     */
    @JsonProperty("numTiles")
    private IntParameter numTiles;

    /**
     * Jackson creator. Both lists are stored as given, not copied, so later changes to them by the
     * caller show through this object.
     */
    @JsonCreator
    public TileCalc(
            @JsonProperty("groupByColumns") List<String> groupByColumns,
            @JsonProperty("orderByColumns") List<OrderByColumn> orderByColumns,
            @JsonProperty("numTiles") IntParameter numTiles) {
        this.groupByColumns = groupByColumns;
        this.orderByColumns = orderByColumns;
        this.numTiles = numTiles;
    }

    /**
     * Returns the stored list itself; changes to it alter this calc.
     */
    public List<String> getGroupByColumns() {
        return groupByColumns;
    }

    public List<OrderByColumn> getOrderByColumns() {
        return orderByColumns;
    }

    public IntParameter getNumTiles() {
        return numTiles;
    }

    /**
     * Setters replace the reference without copying, as the constructor does.
     */
    public void setGroupByColumns(List<String> groupByColumns) { this.groupByColumns = groupByColumns; }

    public void setOrderByColumns(List<OrderByColumn> orderByColumns) {
        this.orderByColumns = orderByColumns;
    }

    public void setNumTiles(IntParameter numTiles) {
        this.numTiles = numTiles;
    }

}
