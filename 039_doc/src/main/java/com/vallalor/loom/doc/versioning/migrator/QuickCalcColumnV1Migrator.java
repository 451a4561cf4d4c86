/*
 * Upgrades a v1 quick-calc column node to the 2018.3.3 format. The expression-type enum differs
 * between the two versions, so each v1 constant is mapped by identity to the same-named 2018.3.3
 * constant. The method then builds a new 2018.3.3 node from the column name, expression and mapped
 * type, and copies the shared Node fields across. The input node is only read. The result comes
 * back wrapped in a fresh NodeContent.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v1.QuickCalcColumn;
import com.vallalor.loom.doc.fileformat.v1.QuickCalcColumn.QuickCalcExpressionType;

public class QuickCalcColumnV1Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent content) {
        assert content.getContent() instanceof QuickCalcColumn;
    }

    @Override
    public NodeContent upgrade(NodeContent content) {
        // Runs the type guard first. With assertions off, a wrong content type is instead caught
        // by the cast below as a ClassCastException.
        check(content);

        QuickCalcColumn v1QuickCalcColumn = (QuickCalcColumn) content.getContent();

        QuickCalcExpressionType v1calcExpressionType = v1QuickCalcColumn.getCalcExpressionType();
        com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType calcExpressionType;
        // Enum constants are compared with ==, which is exact for enums and also tolerates a null
        // type without throwing. For example, a v1 TrimSpaces becomes the 2018.3.3 TrimSpaces.
        if (v1calcExpressionType == QuickCalcExpressionType.Lowercase) {
            calcExpressionType = com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType.Lowercase;
        } else if (v1calcExpressionType == QuickCalcExpressionType.RemoveLetters) {
            calcExpressionType = com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType.RemoveLetters;
        } else if (v1calcExpressionType == QuickCalcExpressionType.RemoveNumbers) {
            calcExpressionType = com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType.RemoveNumbers;
        } else if (v1calcExpressionType == QuickCalcExpressionType.RemovePunctuations) {
            calcExpressionType = com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType.RemovePunctuations;
        } else if (v1calcExpressionType == QuickCalcExpressionType.TrimSpaces) {
            calcExpressionType = com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType.TrimSpaces;
        } else if (v1calcExpressionType == QuickCalcExpressionType.Uppercase) {
            calcExpressionType = com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.QuickCalcExpressionType.Uppercase;
        } else {
            calcExpressionType = null;
        }

        // The constructor takes only the column-specific data. The general Node properties (next
        // nodes, name, description, id and serialize flag) are set one by one afterwards, and
        // leaving any out would lose it in the upgraded document.
        Node node = new com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn(v1QuickCalcColumn.getColumnName(), v1QuickCalcColumn.getExpression(), calcExpressionType);
        node.setNextNodes(v1QuickCalcColumn.getNextNodes());
        node.setName(v1QuickCalcColumn.getName());
        node.setDescription(v1QuickCalcColumn.getDescription());
        // Keeping the same id lets references to this node by id still resolve after the upgrade.
        node.setId(v1QuickCalcColumn.getId());
        node.setSerialize(v1QuickCalcColumn.isSerialize());

        return new NodeContent(node);
    }

}
