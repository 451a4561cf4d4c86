/*
 * Groups one literal column with the list of columns to unpivot, under the keys "literalColumn"
 * and "unpivotColumns". equals and hashCode cover both fields, and neither handles null, so both
 * must be set.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_4;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;

public class UnpivotExtendedGroup {
  @JsonProperty("literalColumn")
  private UnpivotExtendedLiteralColumn literalColumn;

  @JsonProperty("unpivotColumns")
  private List<UnpivotExtendedColumn> unpivotColumns;

  public UnpivotExtendedLiteralColumn getLiteralColumn() {
    return this.literalColumn;
  }

  public List<UnpivotExtendedColumn> getUnpivotColumns() {
    return this.unpivotColumns;
  }

  public UnpivotExtendedGroup setLiteralColumn(UnpivotExtendedLiteralColumn lc) {
    this.literalColumn = lc;
    return this;
  }

  public UnpivotExtendedGroup setUnpivotColumns(List<UnpivotExtendedColumn> uc) {
    this.unpivotColumns = uc;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof UnpivotExtendedGroup) {
      UnpivotExtendedGroup otherGroup = (UnpivotExtendedGroup) obj;
      // List equality goes element by element in order through UnpivotExtendedColumn.equals, so
      // the same columns in a different order are unequal.
      return this.literalColumn.equals(otherGroup.literalColumn)
        && this.unpivotColumns.equals(otherGroup.unpivotColumns);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Combines the two hash codes through an array hash, so both fields must be non-null.
    return Arrays.hashCode(
      new int[] {
        this.literalColumn.hashCode(),
        this.unpivotColumns.hashCode()
      });
  }
}
