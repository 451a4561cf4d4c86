/*
 * Handles the future WriteToTde form. Upgrade returns null because no newer schema exists.
 * Downgrade builds a fresh v1 WriteToTde holding the future object's TDE output and TDS output.
 * Each path runs check first.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.WriteToTde;

/**
 * Future migrations for WriteToTdeV1 nodes.
 */
public class WriteToTdeFutureMigrator extends NodeMigrator {
    @Override
    public NodeContent upgrade(NodeContent node) {
        check(node);

        // Could not parse `WriteToTdeFuture` object, so nothing to upgrade
        return null;
    }

    @Override
    public NodeContent downgrade(NodeContent node) {
        check(node);

        // The v1 object starts empty and receives only the two fields listed below; nothing else
        // from the future object is carried over.
        WriteToTde writeToTdeV1 = new WriteToTde();
        com.vallalor.loom.doc.fileformat.future.WriteToTde writeToTdeFuture =
                (com.vallalor.loom.doc.fileformat.future.WriteToTde) node.getContent();

        writeToTdeV1.setTdeOutput(writeToTdeFuture.getTdeOutput());
        writeToTdeV1.setTdsOutput(writeToTdeFuture.getTdsOutput());

        return new NodeContent(writeToTdeV1);
    }

    /**
     * Always true, because downgrade can build a v1 node from any future node.
     */
    @Override
    public boolean canDowngrade(NodeContent node) { return true; }

    @Override
    public void check(NodeContent node) {
        assert node.getContent() instanceof com.vallalor.loom.doc.fileformat.future.WriteToTde;
    }
}
