/*
 * Validates that node content is a UniquenessFilter; the assert takes effect only when assertions
 * are enabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.future.UniquenessFilter;

public class UniquenessFilterFutureMigrator extends NodeMigrator {

  @Override
  public void check(NodeContent content) {
    assert (content.getContent() instanceof UniquenessFilter);
  }
}
