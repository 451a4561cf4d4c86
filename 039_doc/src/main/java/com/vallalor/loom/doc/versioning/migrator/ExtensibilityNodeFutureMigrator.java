/*
 * Rejects node content that is not an ExtensibilityNode with IllegalArgumentException; upgrade and
 * downgrade behaviour is inherited from NodeMigrator.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2019_2_2.ExtensibilityNode;

public class ExtensibilityNodeFutureMigrator extends NodeMigrator {
    @Override
    public void check(NodeContent content) {
        Preconditions.checkArgument(content.getContent() instanceof ExtensibilityNode);
    }
}
