/*
 * Validates that property content is a 2020.2.1 RefreshByOutput; unlike assert,
 * Preconditions.checkArgument throws IllegalArgumentException whatever the JVM settings.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2020_2_1.RefreshByOutput;

public class RefreshByOutputV2020_2_1Migrator extends NodePropertyMigrator {

  @Override
  public void check(NodePropertyContent content) {
    Preconditions.checkArgument(content.getContent() instanceof RefreshByOutput);
  }
}
