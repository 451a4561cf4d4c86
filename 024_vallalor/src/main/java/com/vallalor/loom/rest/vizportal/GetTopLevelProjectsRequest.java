/*
 * Mutable request bean carrying one version string for a top-level project lookup; it stays null
 * until set.
 */
package com.vallalor.loom.rest.vizportal;

public class GetTopLevelProjectsRequest {
  private String vizportalDocumentVersion;

  public String getVizportalDocumentVersion() {
    return vizportalDocumentVersion;
  }

  public void setVizportalDocumentVersion(String vizportalDocumentVersion) {
    this.vizportalDocumentVersion = vizportalDocumentVersion;
  }
}
