/*
 * Converts flow documents between format 1.1 and 1.3. Upgrading copies the document-level fields
 * into a new LoomDoc. It then replaces each join, union, unpivot, aggregate, pivot and extended
 * unpivot node with a super node that wraps a clone of that node, and passes other nodes through
 * as they are. Downgrading copies the same fields, marks the result 1.1 and folds the rename and
 * remove-column actions of initial Input nodes into their renamed and selected fields.
 * canDowngrade accepts a document only when no Input node carries actions.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.SuperNode;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.Aggregate;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.RemoveColumns;
import com.vallalor.loom.doc.fileformat.v1.RenameColumn;
import com.vallalor.loom.doc.fileformat.v1.SimpleJoin;
import com.vallalor.loom.doc.fileformat.v1.SimpleUnion;
import com.vallalor.loom.doc.fileformat.v1.Unpivot;
import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperAggregate;
import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperJoin;
import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperUnion;
import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperUnpivot;
import com.vallalor.loom.doc.fileformat.v2018_3_3.Pivot;
import com.vallalor.loom.doc.fileformat.v2018_3_3.SuperPivot;
import com.vallalor.loom.doc.fileformat.v2018_3_4.SuperUnpivotExtended;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtended;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FlowDocV2018_2_3Migrator extends DocumentMigrator<FlowDocContent> {

  @Override
  public void check(FlowDocContent flowDoc) {
    // The assertion runs only when the JVM has assertions enabled; otherwise check does nothing.
    assert flowDoc.getContent() instanceof LoomDoc;
  }

  /**
   * Builds a new map keyed by the same ids, so the caller's map is not modified, though nodes that
   * need no wrapping stay the same objects.
   */
  private Map<String, Node> upgradeActionsToSuperNodes(Map<String, Node> nodes) {
    Map<String, Node> upgradedNodes = new HashMap<>();

    for (Map.Entry<String, Node> entry : nodes.entrySet()) {
      String id = entry.getKey();
      Node node = entry.getValue();

      Node upgradedNode = upgradeToSuperNode(node);
      upgradedNodes.put(id, upgradedNode);
    }

    return upgradedNodes;
  }

  /**
   * Picks the super node type from the action's class, with the first matching instanceof winning;
   * any other node is returned as it is and is not cloned.
   */
  private Node upgradeToSuperNode(Node actionNode) {
    SuperNode<?> superNode;
    if (actionNode instanceof SimpleJoin) {
      superNode = new SuperJoin();
    } else if (actionNode instanceof SimpleUnion) {
      superNode = new SuperUnion();
    } else if (actionNode instanceof Unpivot) {
      superNode = new SuperUnpivot();
    } else if (actionNode instanceof Aggregate) {
      superNode = new SuperAggregate();
    } else if (actionNode instanceof Pivot) {
      superNode = new SuperPivot();
    } else if (actionNode instanceof UnpivotExtended) {
      superNode = new SuperUnpivotExtended();
    } else {
      return actionNode;
    }

    // Clone the action node
    Node clonedAction = LoomLoader.cloneNode(actionNode);
    // Assign some properties to the super node
    superNode.setActionNode((TransformNode) clonedAction);
    // The super node takes over the original id and outgoing edges, so connections and edges
    // elsewhere that name this id now reach the wrapper rather than the wrapped action.
    superNode.setName(clonedAction.getName());
    superNode.setId(clonedAction.getId());
    superNode.setNextNodes(clonedAction.getNextNodes());
    superNode.setSerialize(clonedAction.isSerialize());
    superNode.setDescription(clonedAction.getDescription());

    // Assign some new attributes to the cloned node
    clonedAction.setId(UUID.randomUUID().toString());
    // The wrapped clone gets a fresh random id so it no longer shares the super node's id, and it
    // loses its edges because the wrapper now owns them.
    clonedAction.setNextNodes(null);

    return superNode;
  }

  @Override
  public FlowDocContent upgrade(FlowDocContent flowDoc) {
    check(flowDoc);

    LoomDoc doc = flowDoc.getContent();
    // A fresh LoomDoc is built and only the fields copied here carry over; the node map is set
    // separately below.
    LoomDoc upgradedDoc = new LoomDoc();
    upgradedDoc.setInitialNodes(doc.getInitialNodes());
    upgradedDoc.setParameters(doc.getParameters());
    upgradedDoc.setConnections(doc.getConnections());
    upgradedDoc.setConnectionIds(doc.getConnectionIds());
    upgradedDoc.setSelection(doc.getSelection());
    upgradedDoc.setDocumentId(doc.getDocumentId());
    upgradedDoc.setObfuscatorId(doc.getObfuscatorId());
    upgradedDoc.setMajorVersion(1);
    upgradedDoc.setMinorVersion(3);

    Map<String, Node> nodeMap = flowDoc.getContent().getNodes();
    nodeMap = upgradeActionsToSuperNodes(nodeMap);
    upgradedDoc.setNodes(nodeMap);

    return new FlowDocContent(upgradedDoc);
  }

  /**
   * Folds the rename and remove actions of Input nodes into their user renamed fields and
   * selected fields.
   *
   * @param nodeMap Node map of the LoomDoc
   * @param initialNodes List of initial nodes
   * @return Node map with updated Input nodes
   */
  private Map<String, Node> downgradeActionsInInputNodes(
      Map<String, Node> nodeMap, List<String> initialNodes) {
    // A shallow copy, so every node keeps its entry even if untouched below; Input nodes are
    // edited in place, which also changes the nodes of the source document.
    Map<String, Node> upgradedNodeMap = new HashMap<>(nodeMap);
    ParameterScope ps = new ParameterScope();

    // Only ids listed as initial nodes are examined; an id missing from the map or mapped to a
    // non-Input node is skipped and keeps its copied entry.
    for (String inputNodeId : initialNodes) {
      if (!(nodeMap.get(inputNodeId) instanceof InputNode)) {
        continue;
      }
      InputNode inputNode = (InputNode) nodeMap.get(inputNodeId);
      TransformNode[] actions = inputNode.getActions();
      List<FieldParameter> fields = inputNode.getFields();
      // With no fields there is nothing to rename or select, so the node is kept unchanged.
      if (fields == null || fields.isEmpty()) {
        upgradedNodeMap.put(inputNodeId, inputNode);
        continue;
      }

      Map<String, String> userRenamedFields =
          new HashMap<>(); // Key: field name after renaming, Value: field name before renaming
      List<String> selectedFields = new ArrayList<>();

      // Every field starts mapped to itself and selected, so later actions can trace each column
      // back to its original name.
      for (FieldParameter field : fields) {
        userRenamedFields.put(field.getName().getValue(ps), field.getName().getValue(ps));
        selectedFields.add(field.getName().getValue(ps));
      }

      // Applying actions
      for (int i = 0; actions != null && i < actions.length; ++i) {
        TransformNode action = actions[i];

        if (action instanceof RenameColumn) {
          RenameColumn renameColumn = (RenameColumn) action;
          // A rename of a name not currently in the map is ignored. Example: fields a and b give
          // {a→a, b→b}, and renaming a to x yields {x→a, b→b}.
          if (userRenamedFields.containsKey(renameColumn.getColumnName().getValue(ps))) {
            // Map the new renamed name to the original name
            userRenamedFields.put(
                renameColumn.getRename().getValue(ps),
                userRenamedFields.get(renameColumn.getColumnName().getValue(ps)));
            userRenamedFields.remove(renameColumn.getColumnName().getValue(ps));
          }
        } else if (action instanceof RemoveColumns) {
          List<StringParameter> removedColumns = ((RemoveColumns) action).getColumnNames();
          for (StringParameter removedColumn : removedColumns) {
            // Look at the original field name.
            String removedColumnOriginalName = userRenamedFields.get(removedColumn.getValue(ps));
            selectedFields.remove(removedColumnOriginalName);
          }
        }
      }

      // If all of the columns are kept, then selectedFields is set to null.
      if (selectedFields.size() == fields.size()) {
        selectedFields = null;
      }

      Map<String, String> finalUserRenamedFields =
          new HashMap<>(); // Invert the user renamed fields.
      // Identity pairs are dropped and the rest are inverted to original→new, so the example ends
      // as {a→x} with selected fields [b].
      for (String rename : userRenamedFields.keySet()) {
        if (userRenamedFields.get(rename).equals(rename)) {
          continue;
        }
        finalUserRenamedFields.put(userRenamedFields.get(rename), rename);
      }

      inputNode.setUserRenamedFields(finalUserRenamedFields);
      inputNode.setSelectedFields(
          selectedFields == null ? null : selectedFields.toArray(new String[selectedFields.size()]));

      upgradedNodeMap.put(inputNodeId, inputNode);
    }

    return upgradedNodeMap;
  }

  @Override
  public FlowDocContent downgrade(FlowDocContent flowDoc) {
    check(flowDoc);

    LoomDoc doc = flowDoc.getContent();
    LoomDoc downgradedDoc = new LoomDoc();

    downgradedDoc.setInitialNodes(doc.getInitialNodes());
    downgradedDoc.setParameters(doc.getParameters());
    downgradedDoc.setConnections(doc.getConnections());
    downgradedDoc.setConnectionIds(doc.getConnectionIds());
    downgradedDoc.setSelection(doc.getSelection());
    downgradedDoc.setDocumentId(doc.getDocumentId());
    downgradedDoc.setObfuscatorId(doc.getObfuscatorId());
    downgradedDoc.setMajorVersion(1);
    downgradedDoc.setMinorVersion(1);

    Map<String, Node> nodeMap = doc.getNodes();
    nodeMap = downgradeActionsInInputNodes(nodeMap, doc.getInitialNodes());
    downgradedDoc.setNodes(nodeMap);

    return new FlowDocContent(downgradedDoc);
  }

  @Override
  public boolean canDowngrade(FlowDocContent flowDoc) {
    check(flowDoc);

    return flowDoc.getContent()
        .getNodes().values().stream().allMatch((n) -> canDowngradeNode(n));
  }

  /**
   * An Input node with a non-empty actions array blocks the downgrade; every other node type is
   * accepted.
   */
  private boolean canDowngradeNode(Node node) {
    if (node instanceof InputNode) {
      InputNode inputNode = (InputNode) node;
      return inputNode.getActions() == null || inputNode.getActions().length == 0;
    }

    return true;
  }
}
