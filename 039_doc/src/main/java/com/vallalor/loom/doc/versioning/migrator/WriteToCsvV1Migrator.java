package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.WriteToCsv;

/**
 * Migration for WriteToCsvV1 nodes
 */
public class WriteToCsvV1Migrator extends NodeMigrator {
    /**
     * This is a type assertion only. It does nothing unless assertions are enabled.
     */
    @Override
    public void check(NodeContent content) {
        // There are not new features in this schema or later. Any migrations for later versions
        // would need to be defined in an enclosing `NodeMigrator`.
        assert content.getContent() instanceof WriteToCsv;
    }
}
