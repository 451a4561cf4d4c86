/*
 * Handles the future WriteToHyper form, which is the newest one registered. Upgrade has no target
 * and returns null. Downgrade rebuilds a v1 WriteToHyper from the two fields the two schemas
 * share. Every path calls check first.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.WriteToHyper;

/**
 * Future migrations for WriteToHyperV1 nodes.
 */
public class WriteToHyperFutureMigrator extends NodeMigrator {
    @Override
    public NodeContent upgrade(NodeContent node) {
        check(node);

        // Could not parse `WriteToHyperFuture` object, so nothing to upgrade
        return null;
    }

    @Override
    public NodeContent downgrade(NodeContent node) {
        check(node);

        // Only the hyper output file and TDS output are carried over, so modelling output
        // information held by the future object is absent from the v1 result.
        WriteToHyper writeToHyperV1 = new WriteToHyper();
        com.vallalor.loom.doc.fileformat.future.WriteToHyper writeToHyperFuture =
                (com.vallalor.loom.doc.fileformat.future.WriteToHyper) node.getContent();

        writeToHyperV1.setHyperOutputFile(writeToHyperFuture.getHyperOutputFile());
        writeToHyperV1.setTdsOutput(writeToHyperFuture.getTdsOutput());

        return new NodeContent(writeToHyperV1);
    }

    /**
     * Always true, because downgrade can build a v1 node from any future node.
     */
    @Override
    public boolean canDowngrade(NodeContent node) { return true; }

    @Override
    public void check(NodeContent node) {
        assert node.getContent() instanceof com.vallalor.loom.doc.fileformat.future.WriteToHyper;
    }
}
