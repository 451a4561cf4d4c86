/*
 * Migrates flow documents between format versions 1.1 and 1.2. Upgrading takes the settings stored
 * on each initial input node (changed data types, user renames, filters and unselected fields) and
 * turns them into transform nodes set as that node's actions, then stamps the document 1.2.
 * Downgrading carries all fields over and stamps the document 1.0, but canDowngrade allows it only
 * when no node has a description. The private add methods all append to one shared list, so their
 * call order fixes the order of the actions.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.ChangeColumnType;
import com.vallalor.loom.doc.fileformat.v1.ChangeColumnTypeDefinition;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.FilterOperation;
import com.vallalor.loom.doc.fileformat.v1.RemoveColumns;
import com.vallalor.loom.doc.fileformat.v1.RenameColumn;
import com.vallalor.loom.doc.versioning.utils.NodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FlowDocV2018_2_2Migrator extends DocumentMigrator<FlowDocContent> {

    @Override
    public void check(FlowDocContent description) {
        assert description.getContent() instanceof LoomDoc;
    }

    /**
     * Adds one ChangeColumnType node for each field whose name is a key of the input node's
     * original data types. Each node maps that name to a definition holding the field's current
     * type and a null second value. Example: with fields a:int and b:string, and only a in the
     * original types, a single node for a with type int is added. Null fields add nothing.
     */
    private void addChangeColumnNodes(List<TransformNode> actions, InputNode inputNode, ParameterScope ps) {
        if (inputNode.getFields() == null) {
            return;
        }

        for (Object o : inputNode.getFields()) {
            FieldParameter field = (FieldParameter) o;
            String currentDataType = field.getType().getValue(ps);

            if (inputNode.getOriginalDataTypes().containsKey(field.getName().getValue(ps))) {
                ChangeColumnTypeDefinition changeColumnTypeDefinition = new ChangeColumnTypeDefinition(currentDataType, null);
                HashMap<String, ChangeColumnTypeDefinition> changeColumnTypeMap =  new HashMap<>();
                changeColumnTypeMap.put(field.getName().getValue(ps), changeColumnTypeDefinition);
                ChangeColumnType changeColumnType = new ChangeColumnType(changeColumnTypeMap);
                changeColumnType.setId(UUID.randomUUID().toString());
                actions.add(changeColumnType);
            }
        }
    }

    /**
     * Adds one RenameColumn node per renamed field, from the original name to the new name, in the
     * map's key iteration order; each node gets a fresh random UUID id.
     */
    private void addRenameColumnNodes(List<TransformNode> actions, Map<String, String> userRenamedFields) {
        for (String originalName : userRenamedFields.keySet()) {
            String rename = userRenamedFields.get(originalName);
            RenameColumn renameColumn = new RenameColumn(new StringParameter(originalName), new StringParameter(rename));
            renameColumn.setId(UUID.randomUUID().toString());
            actions.add(renameColumn);
        }
    }

    /**
     * Adds one FilterOperation per input filter, reusing the filter's native expression text as a
     * string expression; a null filter list adds nothing.
     */
    private void addFilterNodes(List<TransformNode> actions, InputNode inputNode) {
        if (inputNode.getFilters() != null) {
            for (Object o : inputNode.getFilters()) {
                InputNode.InputFilter inputFilter = (InputNode.InputFilter) o;
                FilterOperation filterOperation = new FilterOperation();
                filterOperation.setFilterExpression(new StringExpressionParameter(inputFilter.getExpression().getNativeParameter()));
                filterOperation.setId(UUID.randomUUID().toString());
                actions.add(filterOperation);
            }
        }
    }

    /**
     * Collects every field not named in the selected fields into a single RemoveColumns node. It
     * adds nothing when either list is null or when all fields are selected.
     */
    private void addRemoveColumnsNodes(List<TransformNode> actions, InputNode inputNode, Map<String, String> userRenamedFields, ParameterScope ps) {
        if (inputNode.getSelectedFields() != null && inputNode.getFields() != null) {
            List<StringParameter> removedColumns = new ArrayList<>();
            for (Object o : inputNode.getFields()) {
                FieldParameter field = (FieldParameter) o;
                boolean isSelected = false;
                for (String selectedField : inputNode.getSelectedFields()) {
                    if (selectedField.equals(field.getName().getValue(ps))) {
                        isSelected = true;
                        break;
                    }
                }

                if (!isSelected) {
                    // Renamed fields are removed under their new name, because this node runs
                    // after the rename nodes. Example: with fields a, b and c, only a selected,
                    // and b renamed to bee, the removed columns are bee and c.
                    removedColumns.add(userRenamedFields.containsKey(field.getName().getValue(ps))
                            ? new StringParameter(userRenamedFields.get(field.getName().getValue(ps))) : field.getName());
                }
            }

            if (removedColumns.size() > 0) {
                RemoveColumns removeColumns = new RemoveColumns();
                removeColumns.setColumnNames(removedColumns);
                removeColumns.setId(UUID.randomUUID().toString());
                actions.add(removeColumns);
            }
        }
    }

    /**
     * Returns a copy of the node map in which each initial input node has its generated actions.
     * The map is copied, but the InputNode objects are the same ones, and setActions changes them
     * in place.
     */
    private Map<String, Node> upgradeActionsInInputNodes(Map<String, Node> nodeMap, List<String> initialNodes) {
        Map<String, Node> updatedNodeMap = new HashMap<>(nodeMap);

        // A single empty scope resolves every field name and type parameter across all input
        // nodes.
        ParameterScope ps = new ParameterScope();
        for (String inputNodeId : initialNodes) {

            // Ids missing from the map, or pointing to other node types, are skipped, because
            // instanceof is false for null.
            if (!(nodeMap.get(inputNodeId) instanceof InputNode)) {
                continue;
            }

            InputNode inputNode = (InputNode) nodeMap.get(inputNodeId);
            Map<String, String> userRenamedFields = inputNode.getUserRenamedFields();
            List<TransformNode> actions = new ArrayList<>();

            // Add Change column data type node for fields which have original data type changed
            addChangeColumnNodes(actions, inputNode, ps);
            // Add rename columns node for fields the user renamed
            addRenameColumnNodes(actions, userRenamedFields);
            // Filters
            addFilterNodes(actions, inputNode);
            // Removing unselected fields
            addRemoveColumnsNodes(actions, inputNode, userRenamedFields, ps);

            // Replaces any actions the node already had; the order is type changes, then renames,
            // then filters, then column removal.
            inputNode.setActions(actions.toArray(new TransformNode[actions.size()]));

            updatedNodeMap.put(inputNodeId, inputNode);
        }
        return updatedNodeMap;
    }

    @Override
    public FlowDocContent upgrade(FlowDocContent description) {
        check(description);

        LoomDoc doc = description.getContent();
        LoomDoc upgradedDoc = new LoomDoc();

        // copy over all fields and upgrade version
        upgradedDoc.setInitialNodes(doc.getInitialNodes());
        upgradedDoc.setParameters(doc.getParameters());
        upgradedDoc.setConnections(doc.getConnections());
        upgradedDoc.setConnectionIds(doc.getConnectionIds());
        upgradedDoc.setSelection(doc.getSelection());
        upgradedDoc.setDocumentId(doc.getDocumentId());
        upgradedDoc.setObfuscatorId(doc.getObfuscatorId());
        upgradedDoc.setMajorVersion(1);
        upgradedDoc.setMinorVersion(2);

        // Turn the input nodes' settings into actions
        Map<String, Node> nodeMap = description.getContent().getNodes();
        // The document's initial node ids decide which nodes are rewritten, and the rewritten map
        // replaces the nodes on the new document.
        nodeMap = upgradeActionsInInputNodes(nodeMap, doc.getInitialNodes());
        upgradedDoc.setNodes(nodeMap);

        return new FlowDocContent(upgradedDoc);
    }

    @Override
    public FlowDocContent downgrade(FlowDocContent description) {
        check(description);

        LoomDoc doc = description.getContent();
        LoomDoc downgradedDoc = new LoomDoc();
        downgradedDoc.setNodes(doc.getNodes());
        downgradedDoc.setInitialNodes(doc.getInitialNodes());
        downgradedDoc.setParameters(doc.getParameters());
        downgradedDoc.setConnections(doc.getConnections());
        downgradedDoc.setConnectionIds(doc.getConnectionIds());
        downgradedDoc.setSelection(doc.getSelection());
        downgradedDoc.setDocumentId(doc.getDocumentId());
        downgradedDoc.setObfuscatorId(doc.getObfuscatorId());
        downgradedDoc.setMajorVersion(1);
        // Only the version stamp changes; the node map, including any actions that upgrade set,
        // goes over unchanged.
        downgradedDoc.setMinorVersion(0);

        return new FlowDocContent(downgradedDoc);
    }

    @Override
    public boolean canDowngrade(FlowDocContent description) {
        check(description);

        // Gets every node in the document through NodeUtils; if none come back, allMatch yields
        // true and downgrade is allowed.
        List<Node> allNodes = NodeUtils.getAllNodesFromDocument(description.getContent());

        return allNodes.stream().allMatch(n -> canDowngradeNode(n));
    }

    /**
     * A node blocks downgrade when its description has at least one character; null or empty
     * passes. Example: descriptions null, empty and "note" make the whole document answer false.
     */
    private boolean canDowngradeNode(Node node) {
        return node.getDescription() == null
                || node.getDescription().length() == 0;
    }


}
