package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.ValueFilter;

/**
 * Migration for ValueFilterV1 nodes
 */
public class ValueFilterV1Migrator extends NodeMigrator {
    /**
     * This only checks the content type. Java skips assert statements unless assertions are
     * enabled, so by default it has no effect.
     */
    @Override
    public void check(NodeContent content) {
        // There are not new features in this schema or later. Any migrations for later versions
        // would need to be defined in an enclosing `NodeMigrator`.
        assert content.getContent() instanceof ValueFilter;
    }
}
