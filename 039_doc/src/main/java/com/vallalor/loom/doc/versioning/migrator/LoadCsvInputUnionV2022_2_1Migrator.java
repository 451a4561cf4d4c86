/*
 * Handles the newest CSV input-union format: upgrade returns null, while downgrade and
 * canDowngrade hand off to the content's own downgrade and isDowngradable. check throws
 * IllegalArgumentException for any other content type.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadCsvInputUnion;

public class LoadCsvInputUnionV2022_2_1Migrator extends NodeMigrator {

  @Override
  public void check(NodeContent node) {
    Preconditions.checkArgument(node.getContent() instanceof LoadCsvInputUnion);
  }

  @Override
  public NodeContent upgrade(NodeContent node) {
    check(node);
    // There is no newer format version to upgrade to.
    return null;
  }

  @Override
  public NodeContent downgrade(NodeContent node) {
    check(node);
    LoadCsvInputUnion v2022CSVInput = (LoadCsvInputUnion) node.getContent();
    // The v1 object comes from LoadCsvInputUnion.downgrade and is wrapped in a new NodeContent.
    return new NodeContent(v2022CSVInput.downgrade());
  }

  @Override
  public boolean canDowngrade(NodeContent node) {
    check(node);
    LoadCsvInputUnion v2022CSVInput = (LoadCsvInputUnion) node.getContent();
    return v2022CSVInput.isDowngradable();
  }
}
