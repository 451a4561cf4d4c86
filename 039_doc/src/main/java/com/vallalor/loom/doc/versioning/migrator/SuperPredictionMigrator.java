/*
 * Type guard for SuperPredictionNode content; all other behaviour comes from NodeMigrator.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2021_1_3.SuperPredictionNode;

/**
 * {@link NodeMigrator} implementation for {@link SuperPredictionNode}.
 */
public class SuperPredictionMigrator extends NodeMigrator {
    @Override
    public void check(NodeContent nodeContent) {
        // This check always runs, independent of the -ea flag, and throws IllegalArgumentException
        // for any other type.
        Preconditions.checkArgument(nodeContent.getContent() instanceof SuperPredictionNode);
    }
}
