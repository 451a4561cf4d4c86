/*
 * Immutable value object for one flow as returned by the flow service client: its identifiers,
 * owning project id, description, file type and parsed MaestroDocument. FlowLoaderService reads
 * its luid, name, description, document and project id. Every field is set once in the
 * constructor, and there are no setters.
 */
package com.vallalor.loom.floweditor.services.flows;

import com.vallalor.loom.doc.maestrodocument.MaestroDocument;

public class Flow {
  private final String luid;
  private final String name;
  private final String dataId;
  private final int projectId;
  private final String description;
  private final String fileType;
  private final MaestroDocument doc;

  public Flow(
      String luid,
      String name,
      String dataId,
      int projectId,
      String description,
      String fileType,
      MaestroDocument doc) {
    this.luid = luid;
    this.name = name;
    this.dataId = dataId;
    this.projectId = projectId;
    this.description = description;
    this.fileType = fileType;
    this.doc = doc;
  }

  public String getLuid() {
    return luid;
  }

  public String getName() {
    return name;
  }

  public String getDataId() {
    return dataId;
  }

  public String getDescription() {
    return description;
  }

  public String getFileType() {
    return fileType;
  }

  public MaestroDocument getMaestroDocument() {
    return doc;
  }

  public int getProjectId() {
    return projectId;
  }
}
