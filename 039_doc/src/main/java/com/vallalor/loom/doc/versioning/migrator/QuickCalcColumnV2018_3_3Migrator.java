/*
 * Converts a 2018.3.3 quick-calc column node in both directions. Upgrade maps all eight listed
 * expression types to the 2024.2.0 format. Downgrade maps only the six types that v1 also has.
 * canDowngrade reports false for the two types without a v1 counterpart, RemoveExtraSpaces and
 * RemoveAllSpaces. Both conversions rebuild the node in the target version and copy its next
 * nodes, name, description, id and serialize flag across. Every public method first checks that
 * the content is a 2018.3.3 QuickCalcColumn.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn;
import com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType;

import java.util.Arrays;

public class QuickCalcColumnV2018_3_3Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent content) {
        assert content.getContent() instanceof QuickCalcColumn;
    }

    @Override
    public NodeContent upgrade(NodeContent content) {
        // With assertions disabled this check does nothing, and a content of the wrong type fails
        // at the cast below instead.
        check(content);

        QuickCalcColumn v2018_3_3QuickCalcColumn = (QuickCalcColumn) content.getContent();

        QuickCalcExpressionType v2018_3_3calcExpressionType = v2018_3_3QuickCalcColumn.getCalcExpressionType();
        com.vallalor.loom.doc.fileformat.v2024_2_0.QuickCalcColumn.QuickCalcExpressionType calcExpressionType;
        // A switch on an enum throws NullPointerException when the value is null, so a column
        // whose type is null fails here rather than reaching the default branch.
        switch (v2018_3_3calcExpressionType) {
            case Lowercase:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2024_2_0.QuickCalcColumn.QuickCalcExpressionType.Lowercase;
                break;
            case RemoveLetters:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2024_2_0.QuickCalcColumn.QuickCalcExpressionType.RemoveLetters;
                break;
            case RemoveNumbers:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2024_2_0.QuickCalcColumn.QuickCalcExpressionType.RemoveNumbers;
                break;
            case RemovePunctuations:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2024_2_0.QuickCalcColumn.QuickCalcExpressionType.RemovePunctuations;
                break;
            // Both space-removal types exist in 2024.2.0 as well, so on this path every listed
            // type keeps its meaning. For example, RemoveExtraSpaces becomes the 2024.2.0
            // RemoveExtraSpaces.
            case RemoveAllSpaces:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2024_2_0.QuickCalcColumn.QuickCalcExpressionType.RemoveAllSpaces;
                break;
            case RemoveExtraSpaces:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2024_2_0.QuickCalcColumn.QuickCalcExpressionType.RemoveExtraSpaces;
                break;
            case TrimSpaces:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2024_2_0.QuickCalcColumn.QuickCalcExpressionType.TrimSpaces;
                break;
            case Uppercase:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v2024_2_0.QuickCalcColumn.QuickCalcExpressionType.Uppercase;
                break;
            // Only a constant missing from the eight cases above ends up here, and it yields a
            // null expression type on the new node.
            default:
                calcExpressionType = null;
        }

        // The node is rebuilt in the 2024.2.0 class from the column name, the expression and the
        // mapped type. The setters that follow carry over the general Node fields, including the
        // id.
        Node node = new com.vallalor.loom.doc.fileformat.v2024_2_0.QuickCalcColumn(v2018_3_3QuickCalcColumn.getColumnName(), v2018_3_3QuickCalcColumn.getExpression(), calcExpressionType);
        node.setNextNodes(v2018_3_3QuickCalcColumn.getNextNodes());
        node.setName(v2018_3_3QuickCalcColumn.getName());
        node.setDescription(v2018_3_3QuickCalcColumn.getDescription());
        node.setId(v2018_3_3QuickCalcColumn.getId());
        node.setSerialize(v2018_3_3QuickCalcColumn.isSerialize());

        return new NodeContent(node);
    }

    @Override
    public NodeContent downgrade(NodeContent content) {
        // The downgrade target is v1, whose expression-type enum has six constants in the cases
        // below.
        check(content);

        QuickCalcColumn v2018_3_3QuickCalcColumn = (QuickCalcColumn) content.getContent();

        QuickCalcExpressionType v2018_3_3calcExpressionType = v2018_3_3QuickCalcColumn.getCalcExpressionType();
        com.vallalor.loom.doc.fileformat.v1.QuickCalcColumn.QuickCalcExpressionType calcExpressionType;
        // Only six types are matched here. RemoveAllSpaces and RemoveExtraSpaces fall through to
        // the default branch and become null, which is the case canDowngrade reports as false.
        switch (v2018_3_3calcExpressionType) {
            case Lowercase:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v1.QuickCalcColumn.QuickCalcExpressionType.Lowercase;
                break;
            case RemoveLetters:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v1.QuickCalcColumn.QuickCalcExpressionType.RemoveLetters;
                break;
            case RemoveNumbers:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v1.QuickCalcColumn.QuickCalcExpressionType.RemoveNumbers;
                break;
            case RemovePunctuations:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v1.QuickCalcColumn.QuickCalcExpressionType.RemovePunctuations;
                break;
            case TrimSpaces:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v1.QuickCalcColumn.QuickCalcExpressionType.TrimSpaces;
                break;
            case Uppercase:
                calcExpressionType = com.vallalor.loom.doc.fileformat.v1.QuickCalcColumn.QuickCalcExpressionType.Uppercase;
                break;
            // For example, a RemoveAllSpaces column reaches this branch and the v1 node gets a
            // null expression type.
            default:
                calcExpressionType = null;
        }

        // Builds the v1 node with the same column name and expression. The next nodes, name,
        // description, id and serialize flag follow, so only the expression type can change.
        Node node = new com.vallalor.loom.doc.fileformat.v1.QuickCalcColumn(v2018_3_3QuickCalcColumn.getColumnName(), v2018_3_3QuickCalcColumn.getExpression(), calcExpressionType);
        node.setNextNodes(v2018_3_3QuickCalcColumn.getNextNodes());
        node.setName(v2018_3_3QuickCalcColumn.getName());
        node.setDescription(v2018_3_3QuickCalcColumn.getDescription());
        node.setId(v2018_3_3QuickCalcColumn.getId());
        node.setSerialize(v2018_3_3QuickCalcColumn.isSerialize());

        return new NodeContent(node);
    }

    @Override
    public boolean canDowngrade(NodeContent content) {
        check(content);
        // Returns true unless the type is one of the two that v1 lacks. Uppercase gives true,
        // while RemoveExtraSpaces gives false. A null type is not in the list, so it also gives
        // true.
        return !Arrays.asList(
                QuickCalcExpressionType.RemoveExtraSpaces,
                QuickCalcExpressionType.RemoveAllSpaces)
                .contains(((QuickCalcColumn) content.getContent()).getCalcExpressionType());
    }
}
