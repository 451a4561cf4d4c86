/*
 * Asserts that node content is a v1 MergeColumns; the assert runs only when assertions are
 * enabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.MergeColumns;

public class MergeColumnsV1Migrator extends NodeMigrator {
  @Override
  public void check(NodeContent content) {
    assert (content.getContent() instanceof MergeColumns);
  }
}
