/*
 * Settings for a moving calculation across rows: grouping columns, ordering columns, the column to
 * compute on, and results options. Jackson supplies all four through the annotated constructor.
 * There are only getters, and the lists are returned as stored, so changes made to a returned list
 * change this object.
 */
package com.vallalor.loom.doc.fileformat.v2023_2_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.multirowcalc.SpecificRowCalc;

import java.util.List;

public class MovingCalculation extends SpecificRowCalc {

    @JsonProperty("groupByColumns")
    private List<String> groupByColumns;
    @JsonProperty("orderByColumns")
    private List<OrderByColumn> orderByColumns;
    @JsonProperty("computeUsingColumnName")
    private String computeUsingColumnName;
    /**
     * Results options fill the slot where the difference-from calculations keep their
     * difference-from options.
     */
    @JsonProperty("resultsOptions")
    private ResultsOptions resultsOptions;

    @JsonCreator
    public MovingCalculation(@JsonProperty("groupByColumns") List<String> groupByColumns,
                      @JsonProperty("orderByColumns") List<OrderByColumn> orderByColumns,
                      @JsonProperty("computeUsingColumnName") String computeUsingColumnName,
                      @JsonProperty("resultsOptions") ResultsOptions resultsOptions) {
        this.groupByColumns = groupByColumns;
        this.orderByColumns = orderByColumns;
        this.computeUsingColumnName = computeUsingColumnName;
        this.resultsOptions = resultsOptions;
    }

    public List<String> getGroupByColumns() {
        return groupByColumns;
    }

    public List<OrderByColumn> getOrderByColumns() {
        return orderByColumns;
    }

    public String getComputeUsingColumnName() {
        return computeUsingColumnName;
    }

    public ResultsOptions getResultsOptions() {
        return resultsOptions;
    }

}
