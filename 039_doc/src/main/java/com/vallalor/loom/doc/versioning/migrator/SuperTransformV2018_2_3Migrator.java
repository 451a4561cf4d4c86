/*
 * Type guard for SuperTransform content; all other migration behaviour is inherited from
 * NodeMigrator.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperTransform;

/**
 * {@link NodeMigrator} implementation for {@link SuperTransform}.
 */
public class SuperTransformV2018_2_3Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent nodeContent) {
        // This check runs regardless of the assertion setting and throws IllegalArgumentException
        // for any other content type.
        Preconditions.checkArgument(nodeContent.getContent() instanceof SuperTransform);
    }
}
