/*
 * Holds a JSON-bound description made of an aggregate function name, an aggregate column, a pivot
 * column, a list of ValuesToColumnsFieldValuePair entries and a list of group-by column names.
 * Jackson builds it through the annotated constructor, and the same fields are written back out
 * under their names. Only the constructor transforms input. The getters hand out the stored
 * references, and equals and hashCode compare the column names and the two lists.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ValuesToColumnsExpression {
  @JsonProperty final private String aggFunc;
  @JsonProperty private final String aggregateColumn;
  @JsonProperty private final String pivotColumn;
  @JsonProperty private final ImmutableList<ValuesToColumnsFieldValuePair> newColumns;
  @JsonProperty private final ImmutableList<String> groupbys;

  @JsonCreator
  public ValuesToColumnsExpression(
      @JsonProperty("aggFunc") String aggFunc,
      @JsonProperty("aggregateColumn") String aggregateColumn,
      @JsonProperty("pivotColumn") String pivotColumn,
      @JsonProperty("newColumns") ImmutableList<ValuesToColumnsFieldValuePair> newColumns,
      @JsonProperty("groupbys") ImmutableList<String> groupbys
  ) {

    // Stores the function name upper-cased, so "sum" and "Sum" both become "SUM". A null aggFunc
    // throws NullPointerException here, so the input must supply it.
    this.aggFunc = aggFunc.toUpperCase();
    this.aggregateColumn = aggregateColumn;
    this.pivotColumn = pivotColumn;
    this.newColumns = newColumns;
    this.groupbys = groupbys;
  }

  public String getAggFunc() {
    return this.aggFunc;
  }

  public String getAggregateColumn() {
    return this.aggregateColumn;
  }

  public String getPivotColumn() {
    return this.pivotColumn;
  }

  public ImmutableList<ValuesToColumnsFieldValuePair> getNewColumns() {
    return this.newColumns;
  }

  public ImmutableList<String> getGroupbys() {
    return this.groupbys;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ValuesToColumnsExpression)) {
      return false;
    }

    final ValuesToColumnsExpression that = (ValuesToColumnsExpression) obj;

    // Objects.equals treats two null column names as equal.
    return Objects.equals(this.aggregateColumn, that.aggregateColumn)
    && Objects.equals(this.pivotColumn, that.pivotColumn)
    && Objects.equals(this.newColumns, that.getNewColumns()) &&
        Objects.equals(this.groupbys, that.getGroupbys());
  }

  @Override
  public String toString() {
    return "AggregateColumn: " + this.aggregateColumn + " PivotColumn: " + this.pivotColumn + " NewColumns: " +
        ((this.newColumns == null) ? super.toString() : this.newColumns.toString()) + " Groupbys: " +
        ((this.groupbys == null) ? super.toString() : this.groupbys.toString());
  }

  /**
   * Hashes the same four fields that equals compares, so two equal expressions always get the same
   * hash code.
   */
  @Override
  public int hashCode() {
    return Objects.hash(this.aggregateColumn, this.pivotColumn, this.newColumns, this.groupbys);
  }
}
