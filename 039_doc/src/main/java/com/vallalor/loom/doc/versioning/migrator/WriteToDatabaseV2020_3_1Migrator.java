/*
 * Accepts only 2020.3 WriteToDatabase content, which check asserts. Upgrade and downgrade both
 * return null after checking, and canDowngrade always answers false.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase;

/**
 * Migration for WriteToDatabase 2020.3 nodes
 */
public class WriteToDatabaseV2020_3_1Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent node) {
        assert node.getContent()
                instanceof WriteToDatabase;
    }

    @Override
    public NodeContent upgrade(NodeContent node)
    {
        check(node);
        return null;
    }

    @Override
    public NodeContent downgrade(NodeContent node) {
        check(node);
        return null;
    }

    @Override
    public boolean canDowngrade(NodeContent node) { return false; }
}
