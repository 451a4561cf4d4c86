package com.vallalor.loom.rest.api.versioning;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;

/**
 * This class is used to pass Flow's software version and a MaestroDocument used to execute a
 * version manager command.
 *
 * <p>The class used to pass parameters to versioning requests that need both Flow's software
 * version and a MaestroDocument.
 */
public class SoftwareVersionParams {

  /**
   * Both fields are set only through the annotated constructor, and the class has no setters, so
   * values stay fixed after deserialization.
   */
  @JsonProperty("maestroDocument")
  private MaestroDocument maestroDocument;

  /**
   * Kept as the raw string received; its format is not checked here.
   */
  @JsonProperty("softwareVersion")
  private String softwareVersion;

  /**
   * Creates a new SoftwareVersionParams object.
   *
   * @param maestroDocument the MaestroDocument used to execute a command.
   * @param softwareVersion the current Flow software version.
   */
  public SoftwareVersionParams(
      @JsonProperty("maestroDocument") MaestroDocument maestroDocument,
      @JsonProperty("softwareVersion") String softwareVersion) {
    this.maestroDocument = maestroDocument;
    this.softwareVersion = softwareVersion;
  }

  /**
   * Returns the software version related to the current Flow release.
   *
   * @return the software version.
   */
  public String getSoftwareVersion() {
    return softwareVersion;
  }

  /**
   * Returns the MaestroDocument used to execute a command.
   *
   * @return the MaestroDocument.
   */
  public MaestroDocument getMaestroDocument() {
    return maestroDocument;
  }
}
