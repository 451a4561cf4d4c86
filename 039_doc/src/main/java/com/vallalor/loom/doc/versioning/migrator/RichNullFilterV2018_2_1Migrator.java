/*
 * Confirms that content is a v2018_2_1 RichNullFilter via assert, which runs only when JVM
 * assertions are enabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_1.RichNullFilter;

public class RichNullFilterV2018_2_1Migrator extends NodeMigrator {
  @Override
  public void check(NodeContent content) {
    assert content.getContent() instanceof RichNullFilter;
  }
}
