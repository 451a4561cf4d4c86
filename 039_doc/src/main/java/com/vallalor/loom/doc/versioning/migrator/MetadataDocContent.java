/*
 * Wraps document metadata as migration content; the second constructor copies another instance
 * through the Content base constructor.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.maestrodocument.MaestroDocumentMetadata;

public class MetadataDocContent extends Content<MaestroDocumentMetadata> {
  public MetadataDocContent(MaestroDocumentMetadata content) {
    super(content);
  }

  public MetadataDocContent(MetadataDocContent other) {
    super(other);
  }
}
