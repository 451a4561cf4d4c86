/*
 * Identifies a project by id and name for DataRoleServerInfo.
 */
package com.vallalor.semantics.api.contract.fieldConceptService.dataRoleServerInfo;

public class Project {
  public String id;
  public String name;

  public Project() {
  }

  public Project(String id, String name) {
    this.id = id;
    this.name = name;
  }
}
