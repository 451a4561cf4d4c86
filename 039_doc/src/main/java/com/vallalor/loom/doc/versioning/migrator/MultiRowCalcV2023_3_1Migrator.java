/*
 * Migrates a 2023.3.1 MultiRowCalc node down to the 2023.2.1 MultiRowCalc format, while upgrade
 * returns null because there is no later version. Every public method first runs check, so content
 * holding any other node class fails at once. canDowngrade decides whether conversion is allowed
 * by testing the specific row calc against six types. downgrade then builds the older node from
 * the current one's column name, expression, specific row calc and field id, and copies the shared
 * node fields onto it.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.multirowcalc.SpecificRowCalc;
import com.vallalor.loom.doc.fileformat.v2020_1_3.FixedLODCalc;
import com.vallalor.loom.doc.fileformat.v2020_1_3.RankCalc;
import com.vallalor.loom.doc.fileformat.v2021_4_1.TileCalc;
import com.vallalor.loom.doc.fileformat.v2023_2_1.DifferenceFromCalc;
import com.vallalor.loom.doc.fileformat.v2023_2_1.MovingCalculation;
import com.vallalor.loom.doc.fileformat.v2023_2_1.PctDifferenceFromCalc;
import com.vallalor.loom.doc.fileformat.v2023_3_1.MultiRowCalc;

/**
 * Migrator for {@link MultiRowCalc} v2023.3.1
 *
 */
public class MultiRowCalcV2023_3_1Migrator extends NodeMigrator {

    @Override
    public void check(NodeContent content) {
        // Guava throws IllegalArgumentException when the wrapped node is not this MultiRowCalc; a
        // null content also fails, since instanceof on null is false.
        Preconditions.checkArgument(content.getContent() instanceof MultiRowCalc);
    }

    @Override
    public NodeContent upgrade(NodeContent content) {
        check(content);
        // This is the highest and current known version so there is no need to implement the upgrade method
        return null;
    }

    @Override
    public NodeContent downgrade(NodeContent content) {
        check(content);

        // The cast cannot fail here because check has already thrown for any other type.
        final MultiRowCalc current = (MultiRowCalc) content.getContent();

        // The specific row calc goes to the older constructor unchanged, and downgrade does not
        // repeat the canDowngrade test, so callers are expected to ask canDowngrade first.
        final com.vallalor.loom.doc.fileformat.v2023_2_1.MultiRowCalc v2023_2_1_MultiRowCalc =
            new com.vallalor.loom.doc.fileformat.v2023_2_1.MultiRowCalc(
                current.getColumnName(),
                current.getExpression(),
                current.getSpecificRowCalc(),
                current.getFieldId());

        // The constructor takes none of the shared node fields, so these five setters carry them
        // over one by one.
        v2023_2_1_MultiRowCalc.setNextNodes(current.getNextNodes());
        v2023_2_1_MultiRowCalc.setName(current.getName());
        v2023_2_1_MultiRowCalc.setDescription(current.getDescription());
        v2023_2_1_MultiRowCalc.setId(current.getId());
        v2023_2_1_MultiRowCalc.setSerialize(current.isSerialize());

        return new NodeContent(v2023_2_1_MultiRowCalc);
    }

    @Override
    public boolean canDowngrade(NodeContent content) {
        check(content);

        final MultiRowCalc multiRowCalc = (MultiRowCalc) content.getContent();
        // A RankCalc, for example, makes this return true; a calc of any unlisted class, or null,
        // makes it return false.
        final SpecificRowCalc specificRowCalc = multiRowCalc.getSpecificRowCalc();
        // Only calc types already known to the previous version can be downgraded
        return specificRowCalc instanceof RankCalc ||
            specificRowCalc instanceof FixedLODCalc ||
            specificRowCalc instanceof TileCalc ||
            specificRowCalc instanceof MovingCalculation ||
            specificRowCalc instanceof DifferenceFromCalc ||
            specificRowCalc instanceof PctDifferenceFromCalc;
    }

}
