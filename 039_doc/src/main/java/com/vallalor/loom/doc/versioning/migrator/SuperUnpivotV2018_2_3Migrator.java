/*
 * Upgrades a SuperUnpivot node to the SuperUnpivotExtended format. It creates the new node, copies
 * the common node data, then carries over the before and after action annotations and the action
 * node. It is the reverse of SuperUnpivotExtendedV2018_3_4Migrator's downgrade, which copies the
 * same three fields back.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperUnpivot;
import com.vallalor.loom.doc.fileformat.v2018_3_4.SuperUnpivotExtended;

public class SuperUnpivotV2018_2_3Migrator extends NodeMigrator {

  private SuperUnpivotExtended upgradeUnpivotNode(SuperUnpivot superUnpivot) {
    SuperUnpivotExtended superUnpivotExtended = new SuperUnpivotExtended();
    copyNodeInformation(superUnpivot, superUnpivotExtended);
    superUnpivotExtended.setBeforeActionAnnotations(superUnpivot.getBeforeActionAnnotations());
    superUnpivotExtended.setAfterActionAnnotations(superUnpivot.getAfterActionAnnotations());
    superUnpivotExtended.setActionNode(superUnpivot.getActionNode());
    return superUnpivotExtended;
  }

  /**
   * The constructor is package-private, so only code in this package, such as the manager's static
   * list, can create it.
   */
  SuperUnpivotV2018_2_3Migrator() {
  }

  @Override
  public NodeContent upgrade(NodeContent content) {
    check(content);
    SuperUnpivot superUnpivot = (SuperUnpivot) content.getContent();
    return new NodeContent(upgradeUnpivotNode(superUnpivot));
  }

  @Override
  public void check(NodeContent content) {
    assert (content.getContent() instanceof SuperUnpivot);
  }

}
