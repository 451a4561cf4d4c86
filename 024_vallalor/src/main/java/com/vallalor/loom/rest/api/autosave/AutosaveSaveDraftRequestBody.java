/*
 * JSON request body for saving a draft: the document parameters, a document version string and the
 * draft's metadata.
 */
package com.vallalor.loom.rest.api.autosave;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.rest.api.SaveDocParams;

public class AutosaveSaveDraftRequestBody {

  /**
   * Serialized under the property name maestroDoc rather than the Java field name.
   */
  @JsonProperty("maestroDoc")
  public final SaveDocParams saveDocParams;

  @JsonProperty("docVersion")
  public final String docVersion;

  @JsonProperty("autosaveDraftMetadata")
  public final AutosaveDraftMetadata autosaveDraftMetadata;

  /**
   * The no-argument form leaves both object fields null and sets the version to an empty string.
   */
  public AutosaveSaveDraftRequestBody(){
    this.saveDocParams = null;
    this.docVersion = "";
    this.autosaveDraftMetadata = null;
  }

  public AutosaveSaveDraftRequestBody(
      @JsonProperty("saveDocParams") SaveDocParams saveDocParams,
      @JsonProperty("docVersion") String docVersion,
      @JsonProperty("autosaveDraftMetadata") AutosaveDraftMetadata autosaveSaveMetadata) {
    this.docVersion = docVersion;
    this.saveDocParams = saveDocParams;
    this.autosaveDraftMetadata= autosaveSaveMetadata;
  }
}
