/*
 * Immutable project descriptor that pairs the numeric project id with the project's LUID and name;
 * FlowLoaderService fills it from two separate services.
 */
package com.vallalor.loom.floweditor.services.projects;

public class ProjectMetadata {
  private final int id;
  private final String luid;
  private final String name;

  public ProjectMetadata(int id, String luid, String name) {
    this.id = id;
    this.luid = luid;
    this.name = name;
  }

  public int getId() {
    return id;
  }

  public String getLuid() {
    return luid;
  }

  public String getName() {
    return name;
  }
}
