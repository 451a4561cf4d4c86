/*
 * Migrates the oldest multi-row calc format. Upgrade rebuilds the node as the v2021_4_1 class,
 * while downgrade and canDowngrade treat this version as the floor.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.multirowcalc.SpecificRowCalc;
import com.vallalor.loom.doc.fileformat.v2020_1_3.MultiRowCalc;

public class MultiRowCalcV2020_1_3Migrator extends NodeMigrator {
  @Override
  public void check(NodeContent content) {
    // Guava throws IllegalArgumentException for other content, even when assertions are disabled.
    Preconditions.checkArgument(content.getContent() instanceof MultiRowCalc);
  }

  @Override
  public NodeContent upgrade(NodeContent content) {
    check(content);

    final MultiRowCalc current = (MultiRowCalc) content.getContent();
    // The same SpecificRowCalc reference goes into the newer node, because both formats use the
    // shared multirowcalc type.
    SpecificRowCalc upgradeSpecificRowCalc = current.getSpecificRowCalc();
    Node converted = new com.vallalor.loom.doc.fileformat.v2021_4_1.MultiRowCalc(
        current.getColumnName(),
        current.getExpression(),
        upgradeSpecificRowCalc,
        current.getFieldId());
    // The constructor does not take these Node fields, so links, name, description, id and
    // serialize flag are set afterwards.
    converted.setNextNodes(current.getNextNodes());
    converted.setName(current.getName());
    converted.setDescription(current.getDescription());
    converted.setId(current.getId());
    converted.setSerialize(current.isSerialize());
    return new NodeContent(converted);
  }

  @Override
  public NodeContent downgrade(NodeContent content) {
    check(content);

    return null;
  }

  @Override
  public boolean canDowngrade(NodeContent content) {
    check(content);

    // A false result here makes MigratorManager.canDowngrade fail and ends
    // getLowestDowngradeVersion at this version.
    return false;
  }
}
