/*
 * Accepts only content wrapping a ForeignKeyPerNode, since check throws IllegalArgumentException
 * otherwise; all other behaviour is inherited from NodePropertyMigrator.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2019_1_3.ForeignKeyPerNode;

/** Migrator of the {@link ForeignKeyPerNode} (v2019.1.3). */
public class ForeignKeyPerNodeV2019_1_3Migrator extends NodePropertyMigrator {

  @Override
  public void check(NodePropertyContent content) {
    Preconditions.checkArgument(content.getContent() instanceof ForeignKeyPerNode);
  }
}
