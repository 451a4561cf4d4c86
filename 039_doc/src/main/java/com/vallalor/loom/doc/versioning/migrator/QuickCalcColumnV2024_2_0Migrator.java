/*
 * Handles the 2024.2.0 quick-calc column node, the newest of the three versions. Its upgrade
 * returns null. Downgrade maps eight expression types onto the 2018.3.3 enum and rebuilds the node
 * in that format with the same column name, expression, next nodes, name, description, id and
 * serialize flag. Titlecase has no 2018.3.3 case. canDowngrade returns false exactly for it, and
 * downgrade turns it into a null type.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2024_2_0.QuickCalcColumn;
import com.vallalor.loom.doc.fileformat.v2024_2_0.QuickCalcColumn.QuickCalcExpressionType;

import java.util.Arrays;

public class QuickCalcColumnV2024_2_0Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent content) {
        assert content.getContent() instanceof QuickCalcColumn;
    }

    @Override
    public NodeContent upgrade(NodeContent content) {
        // The check still runs, but the caller gets null back rather than new content.
        check(content);

        // no need to implement since this is the latest node
        return null;
    }

    @Override
    public NodeContent downgrade(NodeContent content) {
        // Guards the cast below. Because it is an assert, it is skipped unless assertions are
        // enabled.
        check(content);

        QuickCalcColumn v2024_2_0QuickCalcColumn = (QuickCalcColumn) content.getContent();

        QuickCalcExpressionType v2024_2_0calcExpressionType = v2024_2_0QuickCalcColumn.getCalcExpressionType();
        com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType calcExpressionType;
        // As in the other migrators, a null type makes this enum switch throw
        // NullPointerException.
        switch (v2024_2_0calcExpressionType) {
            case Lowercase:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType.Lowercase;
                break;
            case RemoveLetters:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType.RemoveLetters;
                break;
            case RemoveNumbers:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType.RemoveNumbers;
                break;
            case RemovePunctuations:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType.RemovePunctuations;
                break;
            case TrimSpaces:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType.TrimSpaces;
                break;
            case Uppercase:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType.Uppercase;
                break;
            // These two space-removal types first appeared in 2018.3.3, so they survive this
            // downgrade. They are lost only on the further step down to v1.
            case RemoveAllSpaces:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType.RemoveAllSpaces;
                break;
            case RemoveExtraSpaces:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType.RemoveExtraSpaces;
                break;
            // Titlecase reaches this branch. For example, a Titlecase column downgrades to a
            // 2018.3.3 node whose expression type is null.
            default:
                calcExpressionType = null;
        }

        // The 2018.3.3 class is fully qualified because the imported QuickCalcColumn here is the
        // 2024.2.0 version. The setters below copy every general Node field the other migrators
        // copy.
        Node node = new com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn(v2024_2_0QuickCalcColumn.getColumnName(), v2024_2_0QuickCalcColumn.getExpression(), calcExpressionType);
        node.setNextNodes(v2024_2_0QuickCalcColumn.getNextNodes());
        node.setName(v2024_2_0QuickCalcColumn.getName());
        node.setDescription(v2024_2_0QuickCalcColumn.getDescription());
        node.setId(v2024_2_0QuickCalcColumn.getId());
        node.setSerialize(v2024_2_0QuickCalcColumn.isSerialize());

        return new NodeContent(node);
    }

    @Override
    public boolean canDowngrade(NodeContent content) {
        check(content);
        // A one-element list keeps the same shape as the 2018.3.3 migrator's check. The result is
        // true for any type other than Titlecase, including null.
        return !Arrays.asList(
                QuickCalcExpressionType.Titlecase)
                .contains(((QuickCalcColumn) content.getContent()).getCalcExpressionType());
    }
}
