/*
 * Shared shape for row calculations that take a difference from another row's value: grouping
 * columns, ordering columns, the column to compute on, and the difference-from options. Jackson
 * fills all four through the annotated constructor. There are only getters, so the fields keep the
 * values they were built with.
 */
package com.vallalor.loom.doc.fileformat.v2023_2_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.multirowcalc.SpecificRowCalc;

import java.util.List;

public class DifferenceFromBase extends SpecificRowCalc {

    @JsonProperty("groupByColumns")
    private List<String> groupByColumns;
    @JsonProperty("orderByColumns")
    private List<OrderByColumn> orderByColumns;
    @JsonProperty("computeUsingColumnName")
    private String computeUsingColumnName;
    /**
     * The Java field name differs from its JSON key, differenceFromOptions; the annotation keeps
     * the key.
     */
    @JsonProperty("differenceFromOptions")
    private DifferenceFromOptions differenceFrom;

    @JsonCreator
    public DifferenceFromBase(@JsonProperty("groupByColumns") List<String> groupByColumns,
                      @JsonProperty("orderByColumns") List<OrderByColumn> orderByColumns,
                      @JsonProperty("computeUsingColumnName") String computeUsingColumnName,
                      @JsonProperty("differenceFromOptions") DifferenceFromOptions differenceFromOptions) {
        this.groupByColumns = groupByColumns;
        this.orderByColumns = orderByColumns;
        this.computeUsingColumnName = computeUsingColumnName;
        this.differenceFrom = differenceFromOptions;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it reach this object.
     */
    public List<String> getGroupByColumns() {
        return groupByColumns;
    }

    public List<OrderByColumn> getOrderByColumns() {
        return orderByColumns;
    }

    public String getComputeUsingColumnName() {
        return computeUsingColumnName;
    }

    public DifferenceFromOptions getDifferenceFrom() {
        return differenceFrom;
    }

}
