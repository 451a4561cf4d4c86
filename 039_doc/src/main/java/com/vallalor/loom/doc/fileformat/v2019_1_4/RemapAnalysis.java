/*
 * Extends Remap with one more StringParameter holding a column name. It is exposed through a
 * getter and a chaining setter whose return type is Remap, so a chain continuing after it sees
 * only Remap's methods.
 */
package com.vallalor.loom.doc.fileformat.v2019_1_4;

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
    return super.equals(obj) && obj instanceof RemapAnalysis;
  }
}
