/*
 * The Jackson-bound request for validating one node carries the flow document, a path string
 * locating the node, and the file path. Values are stored as received, and only getters are
 * offered.
 */
package com.vallalor.loom.rest.api.nodeValidation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.LoomDoc;

public class NodeValidationRequest {
  private String filePath;
  private final LoomDoc loomDoc;
  private final String nodePath;

  @JsonCreator
  public NodeValidationRequest(
      @JsonProperty("filePath") String filePath,
      @JsonProperty("loomDoc") LoomDoc loomDoc,
      @JsonProperty("nodePath") String nodePath) {
    this.filePath = filePath;
    this.loomDoc = loomDoc;
    this.nodePath = nodePath;
  }

  public String getFilePath() {
    return filePath;
  }

  public LoomDoc getLoomDoc() {
    return loomDoc;
  }

  public String getNodePath() {
    return nodePath;
  }
}
