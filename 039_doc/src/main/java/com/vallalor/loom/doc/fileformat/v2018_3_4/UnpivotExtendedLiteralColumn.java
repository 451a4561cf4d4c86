/*
 * Holds the name of an unpivot literal column and its list of literal names. In JSON these are
 * "literalColumnName" and "names", while the Java accessors for the list are getLiterals and
 * setLiterals.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_4;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Arrays;
import java.util.List;

public class UnpivotExtendedLiteralColumn {
  @JsonProperty("literalColumnName")
  private StringParameter literalColumnName;

  @JsonProperty("names")
  private List<StringParameter> names;

  public List<StringParameter> getLiterals() {
    return names;
  }

  public StringParameter getLiteralColumnName() {
    return this.literalColumnName;
  }

  public UnpivotExtendedLiteralColumn setLiterals(List<StringParameter> names) {
    this.names = names;
    return this;
  }

  public UnpivotExtendedLiteralColumn setLiteralColumnName(StringParameter lc) {
    this.literalColumnName = lc;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof UnpivotExtendedLiteralColumn) {
      UnpivotExtendedLiteralColumn other = (UnpivotExtendedLiteralColumn) obj;
      // Both fields must be non-null on the receiver. The names list must match in order and
      // content.
      return this.literalColumnName.equals(other.literalColumnName) && this.names.equals(other.names);
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Array hash of the two field hashes, so a literal column with either field unset throws
    // NullPointerException here.
    return Arrays.hashCode(new int[] {
      this.literalColumnName.hashCode(),
      this.names.hashCode()
    }); 
  }
}
