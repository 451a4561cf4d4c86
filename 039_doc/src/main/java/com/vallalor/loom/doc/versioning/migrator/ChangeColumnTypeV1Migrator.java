/*
 * Asserts that a node holds a ChangeColumnType; with assertions disabled, check does nothing.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.ChangeColumnType;

public class ChangeColumnTypeV1Migrator extends NodeMigrator {

    @Override
    public void check(NodeContent content) {
        assert content.getContent() instanceof ChangeColumnType;
    }
}
