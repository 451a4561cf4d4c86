package com.vallalor.loom.doc.fileformat.v1;

import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

/**
 * Analysis-only remap that needs to store the "before remap" column name.
 */
public class RemapAnalysis extends Remap {

  /**
   * Column name prior to the remapping
   */
  StringParameter beforeRemapColumnName;

  public StringParameter getBeforeRemapColumnName() {
    return beforeRemapColumnName;
  }

  /**
   * Returns the Remap type, so a chain after this call reaches only Remap setters.
   */
  public Remap setBeforeRemapColumnName(StringParameter beforeRemapColumnName) {
    this.beforeRemapColumnName = beforeRemapColumnName;
    return this;
  }

  /**
   * Equal only when the parent check holds and the other object is also a RemapAnalysis.
   */
  @Override
  public boolean equals(Object obj) {
    boolean parentEqual = super.equals(obj);
    return parentEqual && obj instanceof RemapAnalysis;
  }
}
