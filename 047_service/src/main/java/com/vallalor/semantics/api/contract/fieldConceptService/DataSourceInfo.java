/*
 * A mutable pair of a data source id and one field name; the no-argument constructor leaves both
 * null.
 */
package com.vallalor.semantics.api.contract.fieldConceptService;

public class DataSourceInfo {
  public String dataSourceId;
  public String fieldName;

  public DataSourceInfo() {
  }

  public DataSourceInfo(String dataSourceId, String fieldName) {
    this.dataSourceId = dataSourceId;
    this.fieldName = fieldName;
  }
}
