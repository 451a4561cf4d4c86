/*
 * Guards BulkRenameColumns nodes. For any other content type, check throws
 * IllegalArgumentException, even with assertions turned off.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumns;

public class BulkRenameColumnsMigrator extends NodeMigrator {
    @Override
    public void check(final NodeContent content) {
        Preconditions.checkArgument(content.getContent() instanceof BulkRenameColumns);
    }

}
