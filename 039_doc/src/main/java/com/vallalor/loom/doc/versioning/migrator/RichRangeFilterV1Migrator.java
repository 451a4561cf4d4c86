/*
 * Asserts that content is a v1 RichRangeFilter. The check is skipped unless assertions are
 * enabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.RichRangeFilter;

public class RichRangeFilterV1Migrator extends NodeMigrator {
  @Override
  public void check(NodeContent content) {
    assert content.getContent() instanceof RichRangeFilter;
  }
}
