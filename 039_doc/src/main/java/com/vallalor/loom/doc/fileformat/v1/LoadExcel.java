package com.vallalor.loom.doc.fileformat.v1;

/**
 * Input node that loads one sheet or named range of an Excel workbook (2018.1.1 format, without the generated source row number field).
 */
public class LoadExcel extends LoadRelational {

  public LoadExcel() {
    super();
  }

  /**
   * Copies an input node that loads a relation; the parameter objects are shared, not cloned.
   */
  public LoadExcel(LoadRelational other) {
    super(other);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof LoadExcel && super.equals(obj);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
