/*
 * Validates Group node content: check throws IllegalArgumentException through Guava Preconditions
 * when the content is not a v2020_3_3 Group.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2020_3_3.Group;

public class GroupNodeV2020_3_3Migrator extends NodeMigrator {

  @Override
  public void check(NodeContent node) {
    Preconditions.checkArgument(node.getContent() instanceof Group);
  }
}
