/*
 * Immutable result of loading a flow: its LUID, name, description, MaestroDocument and the
 * metadata of its project. FlowLoaderService builds it from a Flow plus a project lookup. The
 * document and ProjectMetadata are held by reference as passed in, not copied.
 */
package com.vallalor.loom.floweditor.services.flows;

import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.floweditor.services.projects.ProjectMetadata;

public class LoadFlowResponse {
  private final String luid;
  private final String name;
  private final String description;
  private final MaestroDocument doc;
  private final ProjectMetadata projectMetadata;

  public LoadFlowResponse(
      String luid,
      String name,
      String description,
      MaestroDocument doc,
      ProjectMetadata projectMetadata) {
    this.luid = luid;
    this.name = name;
    this.description = description;
    this.doc = doc;
    this.projectMetadata = projectMetadata;
  }

  public String getLuid() {
    return luid;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public MaestroDocument getMaestroDocument() {
    return doc;
  }

  public ProjectMetadata getProjectMetadata() {
    return projectMetadata;
  }
}
