/*
 * Handles the newest LoadCsv format, so upgrade returns null. downgrade builds a v1 LoadCsv from
 * the content and strips the source-row-number transform from the v1 actions. canDowngrade reports
 * whether that transform is found in the actions and fields.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.docutils.GenerateSourceRowNumberUtils;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;

public class LoadCsvV2022_4_1Migrator extends NodeMigrator {

  @Override
  public void check(NodeContent content) {
    Preconditions.checkArgument(content.getContent() instanceof LoadCsv);
  }

  @Override
  public NodeContent upgrade(NodeContent content) {
    check(content);
    // There is no newer format version to upgrade to.
    return null;
  }

  @Override
  public NodeContent downgrade(NodeContent content) {
    check(content);
    LoadCsv v2022_4_1NewCsv = (LoadCsv) content.getContent();
    com.vallalor.loom.doc.fileformat.v1.LoadCsv v1OldCsv =
        new com.vallalor.loom.doc.fileformat.v1.LoadCsv(v2022_4_1NewCsv);

    // Actions and fields are read from the freshly built v1 object, so the removal works on the
    // converted data and not on the input node.
    v1OldCsv.setActions(
        GenerateSourceRowNumberUtils.removeSourceRowNumberTransformNode(
            v1OldCsv.getActions(), v1OldCsv.getFields()));
    return new NodeContent(v1OldCsv);
  }

  @Override
  public boolean canDowngrade(NodeContent content) {
    check(content);
    LoadCsv v2022Csv = (LoadCsv) content.getContent();
    return GenerateSourceRowNumberUtils.isRemoveSourceRowNumberTransformNodeExist(
        v2022Csv.getActions(), v2022Csv.getFields());
  }
}
