/*
 * Group-by aggregation over measures and dimensions, made through GroupByAggregationBuilder or
 * read by Jackson through the annotated constructor, and turned back into a builder to be edited.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

public class GroupByAggregation extends Aggregation
{
    public static AggregationBuilder builder()
    {
        return new GroupByAggregationBuilder();
    }

    public GroupByAggregation()
    {

    }

    @JsonCreator
    public GroupByAggregation(
            @JsonProperty("measures") ImmutableList<LogicalField> measures,
            @JsonProperty("dimensions") ImmutableList<LogicalField> dimensions)
    {
        super(measures, dimensions);
    }

    /**
     * Seeds a new builder with the current measures and dimensions, so build() on it yields an
     * aggregation with the same content in fresh immutable lists.
     */
    @Override
    public GroupByAggregationBuilder toBuilder()
    {
        return new GroupByAggregationBuilder(getMeasures(), getDimensions());
    }
}
