/*
 * Aggregation subtype that passes measures and dimensions to Aggregation but has no builder form:
 * toBuilder always throws the unchecked commons-lang3 NotImplementedException.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableList;

import org.apache.commons.lang3.NotImplementedException;

public class TableCalcAggregation extends Aggregation {

  public TableCalcAggregation() {}

  public TableCalcAggregation(
      ImmutableList<LogicalField> measures, ImmutableList<LogicalField> dimensions) {
    super(measures, dimensions);
  }

  @Override
  public <T extends AggregationBuilder> T toBuilder() {
    throw new NotImplementedException("Table calcs are not implemented yet.");
  }
}
