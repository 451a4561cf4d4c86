package com.vallalor.loom.common.resources.gallery.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

/**
 * Contains the request info we need for downloading taco files from the Gallery API.
 */
public class GalleryConnectorRequest {
  public final String tacoFileName;

  @JsonCreator
  public GalleryConnectorRequest(@JsonProperty("tacoFileName") String tacoFileName) {
    // A body without tacoFileName fails at construction, so a built request always carries a file
    // name.
    Preconditions.checkNotNull(tacoFileName);
    this.tacoFileName = tacoFileName;
  }
}
