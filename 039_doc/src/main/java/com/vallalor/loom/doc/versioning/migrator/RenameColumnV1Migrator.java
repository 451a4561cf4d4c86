/*
 * Checks that node content is a v1 RenameColumn. The assert runs only when JVM assertions are
 * enabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.RenameColumn;

public class RenameColumnV1Migrator extends NodeMigrator {

  @Override
  public void check(NodeContent content) {
    assert content.getContent() instanceof RenameColumn;
  }
}
