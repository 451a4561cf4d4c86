/*
 * Tabular result as column names plus rows, each row a list of values; the fields are public and
 * hold the lists exactly as passed.
 */
package com.vallalor.loom.status;

import java.util.List;

public class RowData {
  public List<String> columnNames;
  public List<List<Object>> rowValues;

  public RowData(
      List<String> columnNames,
      List<List<Object>> rowValues
  ) {
    this.columnNames = columnNames;
    this.rowValues = rowValues;
  }

  public List<String> getColumNames() {
    return columnNames;
  }

  public List<List<Object>> getRowValues() {
    return rowValues;
  }
}
