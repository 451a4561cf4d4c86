/*
 * Handles the newest Excel input-union format: upgrade returns null, and downgrade and
 * canDowngrade delegate to the content's own downgrade and isDowngradable. Guava's checkArgument
 * makes each method throw IllegalArgumentException when the content is not the v2022_2_1 class.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion;

public class LoadExcelInputUnionV2022_2_1Migrator extends NodeMigrator {

  @Override
  public void check(NodeContent node) {
    Preconditions.checkArgument(node.getContent() instanceof LoadExcelInputUnion);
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
    LoadExcelInputUnion v2022LoadExcelInput = (LoadExcelInputUnion) node.getContent();
    // The content object builds its own v1 form, and this method only wraps it in a new
    // NodeContent.
    com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion v1LoadExcelInput =
        v2022LoadExcelInput.downgrade();

    return new NodeContent(v1LoadExcelInput);
  }

  @Override
  public boolean canDowngrade(NodeContent node) {
    check(node);
    LoadExcelInputUnion v2022LoadExcelInput = (LoadExcelInputUnion) node.getContent();
    return v2022LoadExcelInput.isDowngradable();
  }
}
