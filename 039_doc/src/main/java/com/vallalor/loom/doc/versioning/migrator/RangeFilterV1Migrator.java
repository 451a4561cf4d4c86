/*
 * Confirms content is a v1 RangeFilter via assert, which runs only with assertions enabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.RangeFilter;

public class RangeFilterV1Migrator extends NodeMigrator {

  @Override
  public void check(NodeContent content) {
    assert content.getContent() instanceof RangeFilter;
  }
}
