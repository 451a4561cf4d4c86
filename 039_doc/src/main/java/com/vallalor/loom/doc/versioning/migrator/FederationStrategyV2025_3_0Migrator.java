/*
 * Migrates FederationStrategy node properties released in 2025.3.0. check throws
 * IllegalArgumentException for any other property type, and upgrade returns the content unchanged.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2025_3_0.AutomaticFederationStrategy;
import com.vallalor.loom.doc.fileformat.v2025_3_0.FederationStrategy;

/**
 * Migrator entity of v2025.3.0 for {@link FederationStrategy}.
 */
public class FederationStrategyV2025_3_0Migrator extends NodePropertyMigrator {
    @Override
    public void check(NodePropertyContent content) {
        Preconditions.checkArgument(content.getContent() instanceof FederationStrategy);
    }

    @Override
    public NodePropertyContent upgrade(NodePropertyContent content) {
        check(content);
        // The same object is returned, not a copy.
        return content;
    }

    @Override
    public NodePropertyContent downgrade(NodePropertyContent content) {
        check(content);
        return null;
    }

    @Override
    public boolean canDowngrade(NodePropertyContent content) {
        check(content);
        // Only an AutomaticFederationStrategy is reported as downgradable; a
        // SelectedConnectionFederationStrategy passes check but yields false.
        return content.getContent() instanceof AutomaticFederationStrategy;
    }
}
