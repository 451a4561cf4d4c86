/*
 * Asserts that a node holds a 2018.2.3 ConditionalRemap; the check is skipped unless assertions
 * are enabled.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_3.ConditionalRemap;

public class ConditionalRemapV2018_2_3Migrator extends NodeMigrator {

    @Override
    public void check(NodeContent content) {
        assert content.getContent() instanceof ConditionalRemap;
    }

}
