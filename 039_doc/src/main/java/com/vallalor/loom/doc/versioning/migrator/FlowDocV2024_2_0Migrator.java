package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.doc.fileformat.LoomDoc;

/**
 * Downgrade returns a copy with the version reset to 1.8 and the content unchanged; the given
 * document is left as it is.
 */
public class FlowDocV2024_2_0Migrator extends DocumentMigrator<FlowDocContent> {

  @Override
  public FlowDocContent upgrade(FlowDocContent flowDoc) {
    // check still runs, so non-LoomDoc content throws before null is returned.
    check(flowDoc);
    // No upgrade step is defined for this version
    return null;
  }

  @Override
  public FlowDocContent downgrade(FlowDocContent flowDoc) {
    check(flowDoc);
    LoomDoc downgradedDoc = LoomLoader.cloneDoc(flowDoc.getContent());

    downgradedDoc.setMajorVersion(1);
    downgradedDoc.setMinorVersion(8);

    return new FlowDocContent(downgradedDoc);
  }

  @Override
  public boolean canDowngrade(FlowDocContent flowDoc) {
      check(flowDoc);
      return true;
    }

  @Override
  public void check(FlowDocContent flowDoc) {
    Preconditions.checkArgument(flowDoc.getContent() instanceof LoomDoc);
  }
}
