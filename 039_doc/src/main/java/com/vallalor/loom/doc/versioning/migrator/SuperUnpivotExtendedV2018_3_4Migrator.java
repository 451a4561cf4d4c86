/*
 * Converts an extended super-unpivot node back to the older SuperUnpivot form by copying the
 * common node data plus the before and after action annotations and the action node. Downgrading
 * is always allowed once the content passes check, which throws IllegalArgumentException for any
 * other type.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperUnpivot;
import com.vallalor.loom.doc.fileformat.v2018_3_4.SuperUnpivotExtended;

public class SuperUnpivotExtendedV2018_3_4Migrator extends NodeMigrator {

  @Override
  public NodeContent downgrade(NodeContent content) {
    // The type is validated before the cast, so wrong content fails with IllegalArgumentException
    // rather than ClassCastException.
    check(content);
    SuperUnpivotExtended superUnpivotExtended = (SuperUnpivotExtended) content.getContent();
    SuperUnpivot superUnpivot = new SuperUnpivot();
    copyNodeInformation(superUnpivotExtended, superUnpivot);
    superUnpivot.setBeforeActionAnnotations(superUnpivotExtended.getBeforeActionAnnotations());
    superUnpivot.setAfterActionAnnotations(superUnpivotExtended.getAfterActionAnnotations());
    superUnpivot.setActionNode(superUnpivotExtended.getActionNode());
    return new NodeContent(superUnpivot);
  }

  @Override
  public boolean canDowngrade(NodeContent content) {
    check(content);
    return true;
  }

  @Override
  public void check(NodeContent content) {
    Preconditions.checkArgument((content.getContent() instanceof SuperUnpivotExtended));
  }
}
