/*
 * Migrator for the single Pivot version; check throws IllegalArgumentException for any other node
 * class.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2018_3_3.Pivot;

/**
 * Migrator for {@link Pivot}
 *
 */
public class PivotV2018_3_3Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent content) {
        Preconditions.checkArgument(content.getContent() instanceof Pivot);
    }
}
