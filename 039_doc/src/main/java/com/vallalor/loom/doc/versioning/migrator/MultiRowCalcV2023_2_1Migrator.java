/*
 * Converts the v2023_2_1 multi-row calc node one step: upgrade builds the v2023_3_1 class and
 * downgrade builds the v2021_4_1 class. Both pass column name, expression, specific calc and field
 * id to the constructor and then set the common Node fields. canDowngrade decides by the kind of
 * specific calc and accepts one more kind than the v2021_4_1 migrator does.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.multirowcalc.SpecificRowCalc;
import com.vallalor.loom.doc.fileformat.v2020_1_3.FixedLODCalc;
import com.vallalor.loom.doc.fileformat.v2020_1_3.RankCalc;
import com.vallalor.loom.doc.fileformat.v2021_4_1.TileCalc;
import com.vallalor.loom.doc.fileformat.v2023_2_1.MultiRowCalc;

public class MultiRowCalcV2023_2_1Migrator extends NodeMigrator {
  @Override
  public void check(NodeContent content) {
    Preconditions.checkArgument(content.getContent() instanceof MultiRowCalc);
  }

  @Override
  public NodeContent upgrade(NodeContent content) {
      check(content);
      final MultiRowCalc current = (MultiRowCalc) content.getContent();
      final SpecificRowCalc upgradeSpecificRowCalc = current.getSpecificRowCalc();
      // The specific calc reference moves across unchanged, so the upgrade alters only the node's
      // class.
      final Node converted = new com.vallalor.loom.doc.fileformat.v2023_3_1.MultiRowCalc(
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
      // The v2021_4_1 constructor takes the same four arguments, so unlike the v2021_4_1 downgrade
      // no null filler is needed.
      final com.vallalor.loom.doc.fileformat.v2021_4_1.MultiRowCalc v2021_4_1_MultiRowCalc =
              new com.vallalor.loom.doc.fileformat.v2021_4_1.MultiRowCalc(
                      current.getColumnName(),
                      current.getExpression(),
                      current.getSpecificRowCalc(),
                      current.getFieldId());
      // Links, name, description, id and serialize flag are set after construction so they survive
      // the step down.
      v2021_4_1_MultiRowCalc.setNextNodes(current.getNextNodes());
      v2021_4_1_MultiRowCalc.setName(current.getName());
      v2021_4_1_MultiRowCalc.setDescription(current.getDescription());
      v2021_4_1_MultiRowCalc.setId(current.getId());
      v2021_4_1_MultiRowCalc.setSerialize(current.isSerialize());
      return new NodeContent(v2021_4_1_MultiRowCalc);
  }

  @Override
  public boolean canDowngrade(NodeContent content) {
    check(content);
    final MultiRowCalc multiRowCalc = (MultiRowCalc) content.getContent();
    final SpecificRowCalc specificRowCalc = multiRowCalc.getSpecificRowCalc();
    // TileCalc belongs to the v2021_4_1 format package, which is the format this downgrade
    // produces. Example: a TileCalc node passes here and becomes a v2021_4_1 node, but the
    // v2021_4_1 migrator rejects it, so the lowest downgrade stops one step down. A RankCalc node
    // passes both checks and can reach v2020_1_3.
    return specificRowCalc instanceof RankCalc || specificRowCalc instanceof FixedLODCalc || specificRowCalc instanceof TileCalc;
  }
}
