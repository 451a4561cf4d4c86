package com.vallalor.loom.vizportal;

import com.vallalor.loom.vizportal.restApi.v28.ProjectType;

/**
 * A project type adapter that exposes project information independent of the REST API version.
 * Represents common properties of ProjectType in versions 2.8 and 3.10.
 */
public class ProjectTypeAdapter {

  /**
   * Values are read once at construction; later changes to the source ProjectType are not
   * reflected.
   */
  private final String id;
  private final String name;
  private final String parentProjectId;
  private final boolean isTopLevelProject;
  private final boolean isWriteable;

  /**
   * Constructor for REST API 2.8 project types.
   */
  public ProjectTypeAdapter(ProjectType projectType) {
    this.id = projectType.getId();
    this.name = projectType.getName();
    this.parentProjectId = projectType.getParentProjectId();
    this.isTopLevelProject = projectType.isTopLevelProject();
    // This constructor does not read a writeable flag from the 2.8 type, so every project built
    // from it reports writeable.
    this.isWriteable = true; // by default
  }

  /**
   * Constructor for REST API 3.10 project types.
   */
  public ProjectTypeAdapter(com.vallalor.loom.vizportal.restApi.v310.ProjectType projectType) {
    this.id = projectType.getId();
    this.name = projectType.getName();
    this.parentProjectId = projectType.getParentProjectId();
    this.isTopLevelProject = projectType.isTopLevelProject();
    this.isWriteable = projectType.isWriteable();
  }

  public String getId() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  public String getParentProjectId() {
    return this.parentProjectId;
  }

  public boolean isTopLevelProject() {
    return this.isTopLevelProject;
  }

  public boolean isWriteable() {
    return this.isWriteable;
  }
}
