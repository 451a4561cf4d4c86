package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.maestrodocument.MaestroDocumentMetadata;

public class MetadataDocV1Migrator extends DocumentMigrator<MetadataDocContent> {
  @Override
  public void check(MetadataDocContent content) {
    assert (content.getContent() instanceof MaestroDocumentMetadata);
  }

  @Override
  public MetadataDocContent upgrade(MetadataDocContent content) {
    check(content);

    // Initial version does not need upgrade
    return null;
  }

  @Override
  public MetadataDocContent downgrade(MetadataDocContent content) {
    check(content);

    // Initial version does not need downgrade
    return null;
  }

  @Override
  public boolean canDowngrade(MetadataDocContent content) {
    // Returning false makes getLowestDowngradeVersion stop at this version, and the manager's
    // canDowngrade reports false for any step through it.
    check(content);

    // Initial version has no need and cannot downgrade
    return false;
  }
}
