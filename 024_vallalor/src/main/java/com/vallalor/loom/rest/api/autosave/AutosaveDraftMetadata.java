/*
 * Immutable JSON payload describing one autosaved draft: where the source file lives, two document
 * flags, a version counter, the draft's identifier and a last-modified timestamp string. Jackson
 * fills it through the annotated six-argument constructor and reads the nested draftIdentifier as
 * an AutosaveDraftIdentifier.
 */
package com.vallalor.loom.rest.api.autosave;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AutosaveDraftMetadata {

  @JsonProperty("originalFileLocation")
  public final String originalFileLocation;

  @JsonProperty("isNamedDoc")
  public final Boolean isNamedDoc;

  @JsonProperty("isPackagedFlow")
  public final Boolean isPackagedFlow;

  @JsonProperty("draftVersion")
  public final Integer draftVersion;

  @JsonProperty("draftIdentifier")
  public final AutosaveDraftIdentifier draftIdentifier;

  @JsonProperty("lastModifiedISO")
  public final String lastModifiedISO;

    /**
     * The no-argument form gives placeholder values: empty strings, isNamedDoc false and version
     * 0. It leaves isPackagedFlow and draftIdentifier null, so readers must check those two for
     * null.
     */
    public AutosaveDraftMetadata() {
    this.originalFileLocation = "";
    this.isNamedDoc = false;
    this.isPackagedFlow = null;
    this.draftVersion = 0;
    this.draftIdentifier = null;
    this.lastModifiedISO = "";
  }

  public AutosaveDraftMetadata(
      @JsonProperty("originalFileLocation") String originalFileLocation,
      @JsonProperty("isNamedDoc") Boolean isNamedDoc,
      @JsonProperty("isPackagedFlow") Boolean isPackagedFlow,
      @JsonProperty("draftVersion") Integer draftVersion,
      @JsonProperty("draftIdentifier") AutosaveDraftIdentifier autosaveDraftIdentifier,
      @JsonProperty("lastModifiedISO") String lastModifiedISO
  ) {
    this.originalFileLocation = originalFileLocation;
    this.isNamedDoc = isNamedDoc;
    this.isPackagedFlow = isPackagedFlow;
    this.draftVersion = draftVersion;
    this.draftIdentifier = autosaveDraftIdentifier;
    this.lastModifiedISO = lastModifiedISO;
  }
}
