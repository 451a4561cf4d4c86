package com.vallalor.loom.doc.fileformat.v2023_3_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A multirow calculation which uses grouping and ordering parameters to implement a fill down calc.
 */
public class FillDownCalc extends GroupedAndOrderedCalcBase {

  /**
   * Constructor used by Jackson to instantiate a {@link FillDownCalc}.
   * @param groupByColumns columns to partition by.
   * @param orderByColumns columns to order by, specifying the sort order.
   * @param computeUsingColumnName reference the source column used for the calculation.
   */
  @JsonCreator
  public FillDownCalc(@JsonProperty("groupByColumns") List<String> groupByColumns,
      @JsonProperty("orderByColumns") List<OrderByColumn> orderByColumns,
      @JsonProperty("computeUsingColumnName") String computeUsingColumnName) {
    // Adds no state of its own. All three properties pass to the base unchanged, so only the class
    // sets a fill down apart from other grouped calcs.
    super(groupByColumns, orderByColumns, computeUsingColumnName);
  }
}
