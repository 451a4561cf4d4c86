package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.WriteToHyper;

/**
 * Migration for WriteToHyperV1 nodes
 */
public class WriteToHyperV1Migrator extends NodeMigrator {
    /**
     * This only asserts the content type. It is skipped unless assertions are enabled.
     */
    @Override
    public void check(NodeContent content) {
        // There are not new features in this schema or later. Any migrations for later versions
        // would need to be defined in an enclosing `NodeMigrator`.
        assert content.getContent() instanceof WriteToHyper;
    }

    /**
     * The hyper output file and the TDS output are copied into a new future node. The modelling
     * output information is set to null explicitly, because nothing from the v1 node feeds it.
     */
    @Override
    public NodeContent upgrade(NodeContent node) {
        check(node);

        // Upgrades a WriteToHyperV1 node to WriteToHyperFuture by re-instantiating it
        // with the available attributes.

        com.vallalor.loom.doc.fileformat.future.WriteToHyper writeToHyperFuture =
                new com.vallalor.loom.doc.fileformat.future.WriteToHyper();
        WriteToHyper writeToHyperV1 = (WriteToHyper) node.getContent();

        writeToHyperFuture.setHyperOutputFile(writeToHyperV1.getHyperOutputFile());
        writeToHyperFuture.setTdsOutput(writeToHyperV1.getTdsOutput());
        writeToHyperFuture.setModellingOutputInformation(null);

        return new NodeContent(writeToHyperFuture);
    }

    @Override
    public NodeContent downgrade(NodeContent node) {
        // canDowngrade is not overridden here. Callers still get null back from this method.
        check(node);

        // Cannot downgrade v1 node any further
        return null;
    }
}
