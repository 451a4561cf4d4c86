/*
 * Type guard for SuperExtensibilityNode content; all other migration behaviour is inherited from
 * NodeMigrator.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2019_2_2.SuperExtensibilityNode;

/**
 * {@link NodeMigrator} implementation for {@link SuperExtensibilityNode}.
 */
public class SuperExtensibilityMigrator extends NodeMigrator {
    @Override
    public void check(NodeContent nodeContent) {
        // Unlike an assert, this check runs whether or not assertions are enabled, and it throws
        // IllegalArgumentException for any other content type.
        Preconditions.checkArgument(nodeContent.getContent() instanceof SuperExtensibilityNode);
    }
}
