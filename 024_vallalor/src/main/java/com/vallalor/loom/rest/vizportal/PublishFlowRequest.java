/*
 * Mutable request bean that Jackson fills from a publish call: target project id, flow name,
 * description and tags, the flow document, image and thumbnail strings, an external-files flag,
 * and connection authentication keyed by string. Each field's JSON name is set by its annotation;
 * for the document that name is maestroDoc, even though its accessors are named getMaestroDocument
 * and setMaestroDocument.
 */
package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.vizportal.ConnectionAuthenticationInfo;

import java.util.Map;

/**
 * Request POJO for publishing a flow.
 */
public class PublishFlowRequest {
  @JsonProperty("projectLuid")
  private String projectLuid;

  @JsonProperty("flowName")
  private String flowName;

  @JsonProperty("flowDescription")
  private String flowDescription;

  /**
   * Tags arrive as an array; the getter returns the stored array itself, so a caller's changes to
   * it show up here.
   */
  @JsonProperty("flowTags")
  private String[] flowTags;

  /**
   * A primitive boolean, so it is false when the JSON omits it.
   */
  @JsonProperty("includeExternalFiles")
  private boolean includeExternalFiles;

  @JsonProperty("maestroDoc")
  private MaestroDocument maestroDoc;

  @JsonProperty("encodedFlowGraphImage")
  private String encodedFlowGraphImage;

  /**
   * Left null if the JSON has no such property, so readers must handle null as well as an empty
   * map.
   */
  @JsonProperty("connectionAuthenticationInfo")
  private Map<String, ConnectionAuthenticationInfo> connectionAuthenticationInfo;

  @JsonProperty("svgThumbnail")
  private String svgThumbnail;

  public boolean getIncludeExternalFiles() {
    return includeExternalFiles;
  }

  public void setIncludeExternalFiles(boolean value) {
    includeExternalFiles = value;
  }

  public MaestroDocument getMaestroDocument() {
    return this.maestroDoc;
  }

  public void setMaestroDocument(MaestroDocument maestroDoc) {
    this.maestroDoc = maestroDoc;
  }

  public String getEncodedFlowGraphImage() {
    return this.encodedFlowGraphImage;
  }

  public void setEncodedFlowGraphImage(String encodedFlowGraphImage) {
    this.encodedFlowGraphImage = encodedFlowGraphImage;
  }

  public String getSvgThumbnail() {
    return this.svgThumbnail;
  }

  public void setSvgThumbnail(String svgThumbnail) {
    this.svgThumbnail = svgThumbnail;
  }

  public String getProjectLuid() {
    return this.projectLuid;
  }

  public void setProjectLuid(String projectLuid) {
    this.projectLuid = projectLuid;
  }

  public String getFlowName() {
    return this.flowName;
  }

  public void setFlowName(String flowName) {
    this.flowName = flowName;
  }

  public String getFlowDescription() {
    return this.flowDescription;
  }

  public void setFlowDescription(String flowDescription) {
    this.flowDescription = flowDescription;
  }

  public String[] getFlowTags() {
    return this.flowTags;
  }

  public void setFlowTags(String[] flowTags) {
    this.flowTags = flowTags;
  }

  public Map<String, ConnectionAuthenticationInfo> getConnectionAuthenticationInfo() {
    return this.connectionAuthenticationInfo;
  }

  public void setConnectionAuthenticationInfo(
      Map<String, ConnectionAuthenticationInfo> connectionAuthenticationInfo) {
    this.connectionAuthenticationInfo = connectionAuthenticationInfo;
  }
}
