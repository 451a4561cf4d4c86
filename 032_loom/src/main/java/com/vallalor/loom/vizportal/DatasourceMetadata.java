package com.vallalor.loom.vizportal;

// Metadata about a datasource on Vizportal
public class DatasourceMetadata {
  // LUID of this datasource
  public String luid;
  // Database name
  public String dbname;

  /**
   * Both values are stored as given; the fields stay public and mutable.
   */
  public DatasourceMetadata(String luid, String dbname) {
    this.luid = luid;
    this.dbname = dbname;
  }
}
