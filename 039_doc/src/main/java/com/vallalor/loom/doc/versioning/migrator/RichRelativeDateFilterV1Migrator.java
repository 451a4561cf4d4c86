/*
 * Asserts that the content is a v1 RichRelativeDateFilter. The check does nothing unless the JVM
 * runs with -ea.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.RichRelativeDateFilter;

public class RichRelativeDateFilterV1Migrator extends NodeMigrator {
  @Override
  public void check(NodeContent content) {
    assert content.getContent() instanceof RichRelativeDateFilter;
  }
}
