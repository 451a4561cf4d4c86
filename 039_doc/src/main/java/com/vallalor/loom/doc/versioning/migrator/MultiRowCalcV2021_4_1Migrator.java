/*
 * Converts the v2021_4_1 multi-row calc node one step in either direction. Upgrade rebuilds it as
 * the v2023_2_1 class and downgrade as the v2020_1_3 class. Each passes column name, expression,
 * specific calc and field id to the constructor, then copies the common Node fields. canDowngrade
 * allows a downgrade only for the kinds of specific calc that the older format knows.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.multirowcalc.SpecificRowCalc;
import com.vallalor.loom.doc.fileformat.v2020_1_3.FixedLODCalc;
import com.vallalor.loom.doc.fileformat.v2020_1_3.RankCalc;
import com.vallalor.loom.doc.fileformat.v2021_4_1.MultiRowCalc;

public class MultiRowCalcV2021_4_1Migrator extends NodeMigrator {
  @Override
  public void check(NodeContent content) {
    Preconditions.checkArgument(content.getContent() instanceof MultiRowCalc);
  }

  @Override
  public NodeContent upgrade(NodeContent content) {
    check(content);

    final MultiRowCalc current = (MultiRowCalc) content.getContent();
    final SpecificRowCalc upgradeSpecificRowCalc = current.getSpecificRowCalc();
    final Node converted = new com.vallalor.loom.doc.fileformat.v2023_2_1.MultiRowCalc(
        current.getColumnName(),
        current.getExpression(),
        upgradeSpecificRowCalc,
        current.getFieldId());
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

    final MultiRowCalc current = (MultiRowCalc) content.getContent();
    // The v2020_1_3 constructor takes one more argument than the newer ones, and null is passed
    // for it.
    final com.vallalor.loom.doc.fileformat.v2020_1_3.MultiRowCalc v2020_1_3_MultiRowCalc =
        new com.vallalor.loom.doc.fileformat.v2020_1_3.MultiRowCalc(
            current.getColumnName(),
            current.getExpression(),
            current.getSpecificRowCalc(),
            null,
            current.getFieldId());
    // These setters keep links, name, description, id and serialize flag across the downgrade,
    // because the constructor does not take them.
    v2020_1_3_MultiRowCalc.setNextNodes(current.getNextNodes());
    v2020_1_3_MultiRowCalc.setName(current.getName());
    v2020_1_3_MultiRowCalc.setDescription(current.getDescription());
    v2020_1_3_MultiRowCalc.setId(current.getId());
    v2020_1_3_MultiRowCalc.setSerialize(current.isSerialize());
    return new NodeContent(v2020_1_3_MultiRowCalc);
  }

  @Override
  public boolean canDowngrade(NodeContent content) {
    final MultiRowCalc multiRowCalc = (MultiRowCalc) content.getContent();
    final SpecificRowCalc specificRowCalc = multiRowCalc.getSpecificRowCalc();
    // Only RankCalc and FixedLODCalc, both from the v2020_1_3 package, pass. Any other specific
    // calc, such as a TileCalc, makes MigratorManager stop at this migrator's version as the
    // lowest reachable one.
    return specificRowCalc instanceof RankCalc || specificRowCalc instanceof FixedLODCalc;
  }
}
