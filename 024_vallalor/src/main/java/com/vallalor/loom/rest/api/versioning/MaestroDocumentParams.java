package com.vallalor.loom.rest.api.versioning;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;

/**
 * This class is used to pass a MaestroDocument used to execute a version manager command.
 *
 * <p>The class used to pass parameters to versioning requests that only pass in a MaestroDocument.
 */
public class MaestroDocumentParams {

  /**
   * Jackson fills this field through the annotated constructor parameter, because the class has no
   * default constructor or setter.
   */
  @JsonProperty("maestroDocument")
  private MaestroDocument maestroDocument;

  /**
   * Creates a new MaestroDocumentParams object.
   *
   * @param maestroDocument the MaestroDocument used to execute a command.
   */
  public MaestroDocumentParams(@JsonProperty("maestroDocument") MaestroDocument maestroDocument) {
    this.maestroDocument = maestroDocument;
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
