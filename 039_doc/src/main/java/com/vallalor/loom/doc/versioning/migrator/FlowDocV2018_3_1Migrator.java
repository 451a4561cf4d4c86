/*
 * Converts flow documents between format 1.2 and 1.4. Upgrade edits the given document in place,
 * stamping it 1.4 and giving it an empty node-property map. Downgrade builds a new document from
 * the shared fields and is allowed only when no super node is present.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.SuperNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Migrator from 1.2 to 1.4.
 *
 * <p>Adds empty node properties to the 1.2 document to support 1.4 documents.
 */
public class FlowDocV2018_3_1Migrator extends DocumentMigrator<FlowDocContent> {

  @Override
  public void check(FlowDocContent flowDoc) {
    assert flowDoc.getContent() instanceof LoomDoc;
  }

  @Override
  public FlowDocContent upgrade(FlowDocContent flowDoc) {
    // Unlike downgrade, this does not call check, and it wraps the same LoomDoc anew, so the
    // caller's document is modified.
    LoomDoc upgradedDoc = flowDoc.getContent();
    upgradedDoc.setMajorVersion(1);
    upgradedDoc.setMinorVersion(4);
    // Any existing node properties are replaced by an empty map.
    upgradedDoc.setNodeProperties(new HashMap<>());
    return new FlowDocContent(upgradedDoc);
  }

  @Override
  public FlowDocContent downgrade(FlowDocContent flowDoc) {
    check(flowDoc);

    LoomDoc doc = flowDoc.getContent();
    // Node properties are not copied onto the new document, so they are dropped; the node map is
    // passed over from the source as it is.
    LoomDoc downgradedDoc = new LoomDoc();
    downgradedDoc.setInitialNodes(doc.getInitialNodes());
    downgradedDoc.setParameters(doc.getParameters());
    downgradedDoc.setConnections(doc.getConnections());
    downgradedDoc.setConnectionIds(doc.getConnectionIds());
    downgradedDoc.setSelection(doc.getSelection());
    downgradedDoc.setDocumentId(doc.getDocumentId());
    downgradedDoc.setObfuscatorId(doc.getObfuscatorId());
    downgradedDoc.setMajorVersion(1);
    downgradedDoc.setMinorVersion(2);
    Map<String, Node> nodeMap = doc.getNodes();
    downgradedDoc.setNodes(nodeMap);

    return new FlowDocContent(downgradedDoc);
  }

  @Override
  public boolean canDowngrade(FlowDocContent flowDoc) {
    check(flowDoc);

    return flowDoc.getContent()
        .getNodes().values().stream().allMatch((n) -> canDowngradeNode(n));
  }

  private boolean canDowngradeNode(Node node) {
    return !(node instanceof SuperNode);
  }
}
