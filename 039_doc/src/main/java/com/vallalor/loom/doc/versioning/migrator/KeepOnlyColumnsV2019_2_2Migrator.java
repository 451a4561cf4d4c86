/*
 * Checks that node content is a v2019_2_2 KeepOnlyColumns; since this is a Java assert, the check
 * runs only when assertions are enabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2019_2_2.KeepOnlyColumns;

/** Migrator for the KeepOnlyColumns node. */
public class KeepOnlyColumnsV2019_2_2Migrator extends NodeMigrator {
  @Override
  public void check(NodeContent node) {
    assert node.getContent() instanceof KeepOnlyColumns;
  }
}
