package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2021_3_1.SuperNewRows;

/**
 * Basic {@link NodeMigrator} implementation for {@link SuperNewRows}.
 * <p>
 * There are no customized implementation except assertion for node content
 * </p>
 * @see com.vallalor.loom.doc.fileformat.v2021_3_1.SuperNewRows
 */
public class SuperNewRowsV2021_3_1Migrator extends NodeMigrator {

    @Override
    public void check(NodeContent nodeContent) {
        // checkArgument always runs and throws IllegalArgumentException on any other content type.
        Preconditions.checkArgument(nodeContent.getContent() instanceof SuperNewRows);
    }
}
