/*
 * Immutable holder of a flow's LUID, its name and the LUID of the project it belongs to, each set
 * once in the constructor.
 */
package com.vallalor.loom.floweditor.services.flows;

public class FlowMetadata {
  private final String luid;
  private final String name;
  private final String projectLuid;

  public FlowMetadata(String luid, String name, String projectLuid) {
    this.luid = luid;
    this.name = name;
    this.projectLuid = projectLuid;
  }

  public String getLuid() {
    return luid;
  }

  public String getName() {
    return name;
  }

  public String getProjectLuid() {
    return projectLuid;
  }
}
