/*
 * Migrator for version 1.0 flow documents, the first format: upgrade carries every document field
 * into a fresh LoomDoc stamped 1.1, while downgrade is unavailable.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.LoomDoc;

public class FlowDocV1Migrator extends DocumentMigrator<FlowDocContent> {

    @Override
    public void check(FlowDocContent description) {
        assert description.getContent() instanceof LoomDoc;
    }

    @Override
    public FlowDocContent upgrade(FlowDocContent description) {
        // This check is an assertion only; with assertions disabled it does nothing.
        check(description);

        LoomDoc doc = description.getContent();
        // A new LoomDoc is built rather than the input being edited, so the passed-in content
        // keeps its own version stamp.
        LoomDoc upgradedDoc = new LoomDoc();

        // copy over all fields and upgrade version
        upgradedDoc.setNodes(doc.getNodes());
        upgradedDoc.setInitialNodes(doc.getInitialNodes());
        upgradedDoc.setParameters(doc.getParameters());
        upgradedDoc.setConnections(doc.getConnections());
        upgradedDoc.setConnectionIds(doc.getConnectionIds());
        upgradedDoc.setSelection(doc.getSelection());
        upgradedDoc.setDocumentId(doc.getDocumentId());
        upgradedDoc.setObfuscatorId(doc.getObfuscatorId());
        upgradedDoc.setMajorVersion(1);
        upgradedDoc.setMinorVersion(1);

        return new FlowDocContent(upgradedDoc);
    }

    @Override
    public FlowDocContent downgrade(FlowDocContent description) {
        // Returns null for every input; callers should ask canDowngrade first, which always
        // answers false here.
        check(description);
        // this is the first version, there is nothing to downgrade to
        return null;
    }

    @Override
    public boolean canDowngrade(FlowDocContent description) {
        check(description);
        return false;
    }

}
