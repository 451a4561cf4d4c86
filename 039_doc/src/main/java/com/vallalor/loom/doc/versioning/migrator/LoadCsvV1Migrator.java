package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.docutils.GenerateSourceRowNumberUtils;
import com.vallalor.loom.doc.fileformat.v1.LoadCsv;

public class LoadCsvV1Migrator extends NodeMigrator {
  @Override
  public void check(NodeContent content) {
    assert content.getContent() instanceof LoadCsv;
  }

  @Override
  public NodeContent upgrade(NodeContent content) {
    check(content);

    // Set up the source row number transform before converting to the new format
    LoadCsv v1LoadCsv = (LoadCsv) content.getContent();
    // Runs on the v1 input before the v2022_4_1 constructor reads it, so the new node is built
    // from the updated v1 node.
    GenerateSourceRowNumberUtils.initializeRemoveRowNumberTransform(v1LoadCsv);
    com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv v2022_4_1LoadCsv =
        new com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv(v1LoadCsv);
    return new NodeContent(v2022_4_1LoadCsv);
  }

  @Override
  public NodeContent downgrade(NodeContent content) {
    check(content);
    // Should not reach this code branch since there is no previous version to downgrade
    return null;
  }

  @Override
  public boolean canDowngrade(NodeContent content) {
    check(content);
    // v1 is the oldest format here, so downgrade is never possible.
    return false;
  }
}
