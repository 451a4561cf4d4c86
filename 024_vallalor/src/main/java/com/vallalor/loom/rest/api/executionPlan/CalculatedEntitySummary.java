/*
 * Flattens a calculated entity into plain strings for the execution-plan JSON. On top of the
 * shared entity fields it records the aggregation's class name, its measures and dimensions, the
 * filter expressions and the sort clauses. Each part is filled only when the entity has it;
 * otherwise that field is left null.
 */
package com.vallalor.loom.rest.api.executionPlan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.logicalmodel.Aggregation;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.UserFilter;

import java.util.List;
import java.util.stream.Collectors;

public class CalculatedEntitySummary extends EntitySummary {
  @JsonProperty public String aggregationType;
  @JsonProperty public List<String> aggregationMeasures;
  @JsonProperty public List<String> aggregationDimensions;
  @JsonProperty public List<String> filters;
  @JsonProperty public List<String> sorts;

  public CalculatedEntitySummary(CalculatedEntity entity) {
    super(entity);
    if (entity.getAggregation() != null) {
      Aggregation aggregation = entity.getAggregation();
      // Uses the simple class name only, so the JSON shows the Aggregation subtype without its
      // package.
      this.aggregationType = aggregation.getClass().getSimpleName();
      // A calculated measure is shown by its expression, and any other measure by its name.
      this.aggregationMeasures =
          aggregation
              .getMeasures()
              .stream()
              .map(
                  f ->
                      (f instanceof CalculatedField)
                          ? ((CalculatedField) f).getExpression()
                          : f.getName())
              .collect(Collectors.toList());
      this.aggregationDimensions =
          aggregation
              .getDimensions()
              .stream()
              .map(LogicalField::getName)
              .collect(Collectors.toList());
    }
    // Filters keep only their expression text.
    if (entity.getFilters() != null) {
      this.filters =
          entity
              .getFilters()
              .stream()
              .map(UserFilter::getExpression)
              .collect(Collectors.toList());
    }
    // Each sort becomes its expression plus a direction, so a descending sort on Sales gives
    // "Sales DESC".
    if (entity.getSortOrder() != null) {
      this.sorts =
          entity
              .getSortOrder()
              .stream()
              .map(s -> s.getExpression() + (s.isAscending() ? " ASC" : " DESC"))
              .collect(Collectors.toList());
    }
  }
}
