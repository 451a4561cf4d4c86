/*
 * Migrator for the single NewRows version; it keeps NodeMigrator's null upgrade and downgrade and
 * its false canDowngrade.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRows;

/**
 * Migrator for {@link com.vallalor.loom.doc.fileformat.v2021_3_1.NewRows}
 *
 */
public class NewRowsV2021_3_1Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent content) {
        assert(content.getContent() instanceof NewRows);
    }
}
