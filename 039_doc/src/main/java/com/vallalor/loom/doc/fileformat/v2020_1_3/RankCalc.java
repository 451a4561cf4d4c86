package com.vallalor.loom.doc.fileformat.v2020_1_3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.multirowcalc.SpecificRowCalc;

import java.util.List;
import java.util.Objects;

public class RankCalc extends SpecificRowCalc {
  @JsonProperty("groupByColumns")
  private List<String> groupByColumns;

  /**
   * Order counts in the hash, since a list hash depends on element order.
   */
  @JsonProperty("rankedColumns")
  private List<RankedColumn> rankedColumns;

  /**
   * Leaves both lists null.
   */
  public RankCalc() {
  }

  /**
   * Create a rank calculation
   *
   * @param groupByColumns The columns to group by
   * @param rankedColumns  The columns to rank and sort by
   */
  @JsonCreator
  public RankCalc(@JsonProperty("groupByColumns") List<String> groupByColumns,
                  @JsonProperty("rankedColumns") List<RankedColumn> rankedColumns) {
    this.groupByColumns = groupByColumns;
    this.rankedColumns = rankedColumns;
  }

  /**
   * @return The columns to group by
   */
  public List<String> getGroupByColumns() {
    return groupByColumns;
  }

  /**
   * @return The columns to rank and sort by
   */
  public List<RankedColumn> getRankedColumns() {
    return rankedColumns;
  }

  /**
   * Only the two lists are hashed; RankedColumn defines hashCode, so ranked columns hash by
   * content.
   */
  @Override
  public int hashCode() {
    return Objects.hash(groupByColumns, rankedColumns);
  }
}
