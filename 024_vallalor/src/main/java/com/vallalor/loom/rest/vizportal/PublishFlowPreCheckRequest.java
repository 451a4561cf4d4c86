/*
 * Mutable request bean holding one flow document, read and written by Jackson under the loomDoc
 * property; it stays null until set.
 */
package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.LoomDoc;

/**
 * Request for a PublishFlowPreCheck call.
 */
public class PublishFlowPreCheckRequest {
  @JsonProperty("loomDoc")
  private LoomDoc loomDoc;

  public void setLoomDoc(LoomDoc loomDoc) {
    this.loomDoc = loomDoc;
  }

  public LoomDoc getLoomDoc() {
    return this.loomDoc;
  }
}
