/*
 * Migrator for DuplicateColumn node content. Every operation runs check first, which asserts the
 * node type only when assertions are enabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2019_2_3.DuplicateColumn;

public class DuplicateColumnV2019_2_3Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent content) {
        assert (content.getContent() instanceof DuplicateColumn);
    }

    @Override
    public NodeContent upgrade(NodeContent content) {
        check(content);
        return null;
    }

    @Override
    public NodeContent downgrade(NodeContent content) {
        check(content);
        return null;
    }

    @Override
    public boolean canDowngrade(NodeContent content) {
        check(content);
        // No DuplicateColumn content is reported as downgradable.
        return false;
    }
}
