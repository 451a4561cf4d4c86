/*
 * Request body that Jackson fills directly through the annotated fields, since the class has no
 * setters or constructor arguments. Callers only read it through the getters below.
 */
package com.vallalor.loom.rest.api.convertAndPublishDatasource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.vizportal.EmbedSavedCredentialInfo;

/**
 * The request to convert a node of a flow into a datasource and publish it live to a project.
 */
public class ConvertAndPublishDatasourceRequest {

  /**
   * The whole flow document travels in the request, rather than a reference to a flow stored
   * elsewhere.
   */
  @JsonProperty("loomDoc")
  private LoomDoc loomDoc;
  @JsonProperty("nodeId")
  private String nodeId;
  @JsonProperty("filePath")
  private String filePath;
  @JsonProperty("projectLuid")
  private String projectLuid;
  @JsonProperty("projectName")
  private String projectName;
  @JsonProperty("datasourceName")
  private String datasourceName;
  @JsonProperty("datasourceDescription")
  private String datasourceDescription;
  /**
   * This is a primitive, so a request that omits the property reads as false rather than null.
   */
  @JsonProperty("embedConnectionCredential")
  private boolean embedConnectionCredential;
  /**
   * This is an object, so it stays null when the request omits it.
   */
  @JsonProperty("embedSavedCredentialInfo")
  private EmbedSavedCredentialInfo embedSavedCredentialInfo;

  public LoomDoc getLoomDoc() {
    return loomDoc;
  }

  public String getNodeId() {
    return nodeId;
  }

  public String getFilePath() {
    return filePath;
  }

  public String getProjectLuid() {
    return projectLuid;
  }

  public String getProjectName() {
    return projectName;
  }

  public String getDatasourceName() {
    return datasourceName;
  }

  public String getDatasourceDescription() {
    return datasourceDescription;
  }

  public boolean isEmbedConnectionCredential() {
    return embedConnectionCredential;
  }

  public EmbedSavedCredentialInfo getEmbedSavedCredentialInfo() {
    return embedSavedCredentialInfo;
  }
}
