package com.vallalor.loom.doc.fileformat.v2022_4_1;

import com.vallalor.loom.doc.docutils.GenerateSourceRowNumberUtils;
import com.vallalor.loom.doc.fileformat.v1.LoadRelational;

/**
 * Input node that loads one sheet or named range of an Excel workbook. From this format on the input generates a source row number field; a node made from an older one drops it through a RemoveColumns action.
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
    if (!(other instanceof LoadExcel)) {
      GenerateSourceRowNumberUtils.initializeRemoveRowNumberTransform(this);
    }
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
