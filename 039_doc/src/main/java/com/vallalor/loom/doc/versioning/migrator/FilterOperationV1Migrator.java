/*
 * Migrator for the v1 filter operation node; its check asserts that the content is a
 * FilterOperation.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.FilterOperation;

public class FilterOperationV1Migrator extends NodeMigrator {

    @Override
    public void check(NodeContent description) {
        assert description.getContent() instanceof FilterOperation;
    }




}
