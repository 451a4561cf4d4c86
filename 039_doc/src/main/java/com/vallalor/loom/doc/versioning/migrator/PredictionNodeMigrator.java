package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2021_1_3.PredictionNode;

/**
 * Migrator for {@link PredictionNode} All downgrades messages are being captured in the
 * <i>node.v2021_1_3.PredictionNode</i> feature version resource bundle.
 *
 */
public class PredictionNodeMigrator extends NodeMigrator {

    @Override
    public void check(NodeContent content) {
        // Any other node type throws IllegalArgumentException. Upgrade, downgrade and canDowngrade
        // keep the NodeMigrator defaults.
        Preconditions.checkArgument(content.getContent() instanceof PredictionNode);
    }
}
