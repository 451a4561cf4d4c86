/*
 * Pairs an unpivot column name with its column information, which is one of the binding kinds
 * picked by the "bindingsType" key. equals and hashCode cover both fields.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_4;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Arrays;

public class UnpivotExtendedColumn {
  @JsonProperty("unpivotColumnName")
  private StringParameter unpivotColumnName;

  @JsonProperty("columnInformation")
  private UnpivotExtendedColumnInformation columnInformation;

  public StringParameter getUnpivotColumnName() {
    return this.unpivotColumnName;
  }

  public UnpivotExtendedColumnInformation getColumnInformation() {
    return this.columnInformation;
  }

  public UnpivotExtendedColumn setUnpivotColumnName(StringParameter unpivotColumnName) {
    this.unpivotColumnName = unpivotColumnName;
    return this;
  }

  public UnpivotExtendedColumn setColumnInformation(UnpivotExtendedColumnInformation columnInformation) {
    this.columnInformation = columnInformation;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof UnpivotExtendedColumn) {
      UnpivotExtendedColumn other = (UnpivotExtendedColumn) obj;
      // Calls equals on this object's own fields, so both must be set on the receiver, or a
      // NullPointerException is thrown. A null argument fails instanceof and gives false.
      return this.unpivotColumnName.equals(other.unpivotColumnName) && this.columnInformation.equals(other.columnInformation);
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Also needs both fields to be non-null. The order matters, so swapping the two hash values
    // changes the result.
    return Arrays.hashCode(new int[] {
      this.unpivotColumnName.hashCode(),
      this.columnInformation.hashCode(),
    });
  }
}
