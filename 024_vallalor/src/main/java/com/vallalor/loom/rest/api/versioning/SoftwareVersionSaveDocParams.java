package com.vallalor.loom.rest.api.versioning;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;

/**
 * This class is used to pass Flow's software version, a MaestroDocument and the file path used to
 * execute a version manager command.
 *
 * <p>The class used to pass parameters to versioning requests that need a Flow software version, a
 * new document file path and the MaestroDocument to create a backup for.
 */
public class SoftwareVersionSaveDocParams extends SoftwareVersionParams {

  @JsonProperty("maestroDocument")
  private MaestroDocument maestroDocument;

  @JsonProperty("sourceFilePath")
  private String sourceFilePath;

  /**
   * Boxed Boolean: it is null when the JSON omits the field, so check it before unboxing.
   */
  @JsonProperty("shouldSwitchToDestFile")
  private Boolean shouldSwitchToDestFile;

  /**
   * SVG markup held as a string; null when the request does not send it.
   */
  @JsonProperty("svgThumbnail")
  private String svgThumbnail;
  /**
   * Creates a new SoftwareVersionSaveDocParams object.
   *
   * @param maestroDocument the MaestroDocument used to execute a command.
   * @param softwareVersion the current Flow software version.
   * @param sourceFilePath the path to save the MaestroDocument to.
   * @param shouldSwitchToDestFile true if the current file backend should be swapped to the new
   *     dest file, false otherwise.
   * @param svgThumbnail the thumbnail of the document in SVG format
   */
  public SoftwareVersionSaveDocParams(
      @JsonProperty("maestroDocument") MaestroDocument maestroDocument,
      @JsonProperty("softwareVersion") String softwareVersion,
      @JsonProperty("sourceFilePath") String sourceFilePath,
      @JsonProperty("shouldSwitchToDestFile") Boolean shouldSwitchToDestFile,
      @JsonProperty("svgThumbnail") String svgThumbnail) {
    // The document and the version are stored by the superclass; getMaestroDocument() and
    // getSoftwareVersion() read them from there.
    super(maestroDocument, softwareVersion);
    this.sourceFilePath = sourceFilePath;
    this.shouldSwitchToDestFile = shouldSwitchToDestFile;
    this.svgThumbnail = svgThumbnail;
  }

  /**
   * Returns the new MaestroDocument file location.
   *
   * @return the new file path.
   */
  public String getSourceFilePath() {
    return sourceFilePath;
  }

  /**
   * Returns whether or not the current Flow file backend should be swapped to the new dest file.
   *
   * @return true if the current file backend should be swapped to the new dest file, false
   *     otherwise.
   */
  public Boolean getShouldSwitchToDestFile() {
    return shouldSwitchToDestFile;
  }

  /**
   * Returns the MaestroDocument's thumbnail in SVG format.
   *
   * @return the SVG thumbnail.
   */
  public String getSvgThumbnail() {
    return svgThumbnail;
  }
}
