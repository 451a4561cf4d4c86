/*
 * Identifies a site by id and name for DataRoleServerInfo.
 */
package com.vallalor.semantics.api.contract.fieldConceptService.dataRoleServerInfo;

public class Site {
  public String id;
  public String name;

  public Site() {
  }

  public Site(String id, String name) {
    this.id = id;
    this.name = name;
  }
}
