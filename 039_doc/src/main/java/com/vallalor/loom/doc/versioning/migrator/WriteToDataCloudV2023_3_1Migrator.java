/*
 * Validates, through an assert that only runs when assertions are enabled, that content is the
 * 2023.3 WriteToDataCloud class.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2023_3_1.WriteToDataCloud;

/**
 * Migration for WriteToDataCloud 2023.3 nodes
 */
public class WriteToDataCloudV2023_3_1Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent content) {
        assert content.getContent() instanceof WriteToDataCloud;
    }
}
