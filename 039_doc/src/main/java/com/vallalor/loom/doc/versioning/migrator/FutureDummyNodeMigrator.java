/*
 * Validates that node content wraps a FutureDummyNode, throwing IllegalArgumentException
 * otherwise; migration itself is inherited from NodeMigrator.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.future.FutureDummyNode;

/** Class for migrating the {@link FutureDummyNode} node. */
public class FutureDummyNodeMigrator extends NodeMigrator {
  @Override
  public void check(NodeContent content) {
    Preconditions.checkArgument(content.getContent() instanceof FutureDummyNode);
  }
}
