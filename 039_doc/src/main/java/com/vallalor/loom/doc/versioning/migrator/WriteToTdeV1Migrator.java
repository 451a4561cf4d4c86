package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.WriteToTde;

/*
 * WriteToTdeV1Migrator handles the WriteToTde changes between the v1 and the future file format and is invoked when
 * a WriteToTde node is upgraded from v1 to the future version.
 */
public class WriteToTdeV1Migrator extends NodeMigrator {

    /**
     * A Java assert, so the type check only runs when assertions are enabled. Otherwise a wrong
     * type surfaces as a ClassCastException in upgrade.
     */
    @Override
    public void check(NodeContent content) {
        assert (content.getContent() instanceof WriteToTde);
    }

    /*
     * NodeContent contains the WriteToTde object
     * - Cast node content to a WriteToTde object
     * - Set TDE & TDS paths to output content
     * - Set Modelling Output Information to null
     */
    @Override
    public NodeContent upgrade(NodeContent node) {
        check(node);

        // A fresh future object is built and only the fields set below are carried over from v1.
        com.vallalor.loom.doc.fileformat.future.WriteToTde writeToTdeFuture = new com.vallalor.loom.doc.fileformat.future.WriteToTde();
        WriteToTde writeToTdeV1 = (WriteToTde) node.getContent();
        writeToTdeFuture.setTdeOutput(writeToTdeV1.getTdeOutput());
        writeToTdeFuture.setTdsOutput(writeToTdeV1.getTdsOutput());
        // The future format's modelling output information always starts out null after an upgrade
        // from v1.
        writeToTdeFuture.setModellingOutputInformation(null);

        return new NodeContent(writeToTdeFuture);
    }

    /*
     * Downgrading WriteToTde nodes is not supported; this returns null.
     */
    @Override
    public NodeContent downgrade(NodeContent node) {
        // The type check still runs even though the result is always null.
        check(node);

        return null;
    }
}
