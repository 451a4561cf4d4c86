package com.vallalor.loom.doc.fileformat.v1;

import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.List;
import java.util.Map;

/**
 * Transform node holding the column to remap and its value mapping. Setters return this so calls
 * can be chained.
 */
public class Remap extends TransformNode {

  /**
   * Column name prior to the remapping
   */
  StringParameter columnName;

  /**
   * Array of the values to hold the mapping of items before remapping.
   * <p>Typically these will be categorical / discrete values.
   * <p>For example, `Countries` values of ["_Deutschland_", "_are_", "_great_"] could be remapped to "_England_"
   */
  Map<StringParameter, List<StringParameter>> values;

  public StringParameter getColumnName() {
    return columnName;
  }

  public Remap setColumnName(StringParameter columnName) {
    this.columnName = columnName;
    return this;
  }

  public Map<StringParameter, List<StringParameter>> getValues() {
    return values;
  }

  /**
   * The map is kept as passed, so later changes the caller makes to it show through here.
   */
  public Remap setValues(Map<StringParameter, List<StringParameter>> values) {
    this.values = values;
    return this;
  }
}
