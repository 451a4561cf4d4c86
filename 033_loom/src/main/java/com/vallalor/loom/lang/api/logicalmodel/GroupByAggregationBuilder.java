/*
 * Mutable collector of measures and dimensions that freezes them into a GroupByAggregation.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class GroupByAggregationBuilder extends AggregationBuilder
{
    public GroupByAggregationBuilder()
    {

    }

    public GroupByAggregationBuilder(List measures, List dimensions)
    {
        super(measures, dimensions);
    }

    /**
     * ImmutableList.copyOf throws on a null list or a null element, so both lists must be set and
     * free of nulls before build.
     */
    @Override
    public GroupByAggregation build()
    {
        return new GroupByAggregation(ImmutableList.copyOf(measures), ImmutableList.copyOf(dimensions));
    }
}
