package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2025_3_0.FederationStrategy;

/**
 * Migrator for {@link FederationStrategy},
 * The {@link FederationStrategy} entity appears since 2025.3.0
 */
public class FederationStrategyFutureMigrator extends NodePropertyMigrator {
    /**
     * The type test is an assert, so it is skipped when assertions are disabled.
     */
    @Override
    public void check(NodePropertyContent content) {
        assert (content.getContent() instanceof FederationStrategy);
    }
}
