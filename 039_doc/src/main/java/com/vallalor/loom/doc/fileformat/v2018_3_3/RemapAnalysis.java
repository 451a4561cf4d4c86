/*
 * A Remap that also keeps the column name as it was before the remap, set through a setter that
 * returns the Remap type for chaining.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_3;

import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

public class RemapAnalysis extends Remap {
  StringParameter beforeRemapColumnName;

  public StringParameter getBeforeRemapColumnName() {
    return beforeRemapColumnName;
  }

  public Remap setBeforeRemapColumnName(StringParameter beforeRemapColumnName) {
    this.beforeRemapColumnName = beforeRemapColumnName;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    // Requires the inherited equality and that obj is a RemapAnalysis, so a plain Remap never
    // equals one from this side.
    return super.equals(obj) && obj instanceof RemapAnalysis;
  }
}
