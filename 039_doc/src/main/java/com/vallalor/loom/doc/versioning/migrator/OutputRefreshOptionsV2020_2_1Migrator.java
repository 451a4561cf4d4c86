/*
 * Migrator for the single OutputRefreshOptions version; check throws IllegalArgumentException for
 * any other property type, and no conversion is offered.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputRefreshOptions;

/**
 * Migrator for {@link OutputRefreshOptions}
 *
 */
public class OutputRefreshOptionsV2020_2_1Migrator extends NodePropertyMigrator {

    @Override
    public void check(NodePropertyContent content) {
        Preconditions.checkArgument(content.getContent() instanceof OutputRefreshOptions);
    }
}
