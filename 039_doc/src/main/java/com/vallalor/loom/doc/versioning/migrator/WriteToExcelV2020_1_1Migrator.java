/*
 * Accepts only WriteToExcel content from the v2021_1_1 package, which check asserts. Both upgrade
 * and downgrade return null after checking, and canDowngrade always returns false.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2021_1_1.WriteToExcel;

/**
 * Migration for WriteToExcel 2021.1 nodes
 */
public class WriteToExcelV2020_1_1Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent node) {
        assert node.getContent()
            instanceof WriteToExcel;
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
