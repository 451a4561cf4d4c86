/*
 * Shared base for the super-node migrator managers in this package, such as the SuperAggregate,
 * SuperJoin, SuperExtensibility and SuperPrediction managers.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;

/**
 * Base {@link NodeMigratorManager} class for super nodes.
 */
public abstract class SuperNodeMigratorManager extends NodeMigratorManager {
    public SuperNodeMigratorManager() {
        super();
    }

    public SuperNodeMigratorManager(SuperNodeMigratorManager other) {
        super(other);
    }

    /**
     * This method returns exactly what NodeMigratorManager computes for the same content and
     * desired version. A change here would apply to every manager that extends this class.
     */
    @Override
    public MaestroSoftwareVersion getLowestDowngradeSoftwareVersion(NodeContent content,
                                                                    ClassVersion desiredVersion) {
        // Delegates to the default node behaviour
        return super.getLowestDowngradeSoftwareVersion(content, desiredVersion);
    }
}
