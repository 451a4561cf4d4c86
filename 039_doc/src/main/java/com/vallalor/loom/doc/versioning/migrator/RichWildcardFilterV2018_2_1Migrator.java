/*
 * Asserts that content is a v2018_2_1 RichWildcardFilter. The check fires only when JVM assertions
 * are enabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_1.RichWildcardFilter;

public class RichWildcardFilterV2018_2_1Migrator extends NodeMigrator {
  @Override
  public void check(NodeContent content) {
    assert content.getContent() instanceof RichWildcardFilter;
  }
}
