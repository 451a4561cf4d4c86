/*
 * Base manager for connection features. init turns each registered entity into a ClassVersion and
 * its migrator. A lowest-downgrade query maps a ClassVersion back to the first software release
 * that supports it. Subclasses supply the entity list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.doc.versioning.DocumentFeatureManager;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;

import java.util.LinkedList;
import java.util.Map;

public abstract class ConnectionMigratorManager
        extends MigratorManager<ConnectionContent, ClassVersion, ConnectionMigrator> {

    public ConnectionMigratorManager() {
    }

    public ConnectionMigratorManager(ConnectionMigratorManager copyFrom) {
        super(copyFrom);
    }
    @Override
    public void init(final LinkedList<ClassVersion> versions, final Map<ClassVersion, ConnectionMigrator> migrators) {
        for (final DocumentFeatureEntity docEntity :getDocumentFeatureEntities()) {
            // The assert fires only with assertions enabled; otherwise a non-connection entity
            // fails at the cast with ClassCastException.
            assert docEntity instanceof ConnectionDocumentFeatureEntity;
            final ConnectionDocumentFeatureEntity connectionDocumentFeatureEntity =
                    (ConnectionDocumentFeatureEntity) docEntity;
            versions.add(connectionDocumentFeatureEntity.getDocumentFeatureVersion().getVersion());
            migrators.put(connectionDocumentFeatureEntity.getDocumentFeatureVersion().getVersion(),
                    (ConnectionMigrator) docEntity.getDocumentFeatureMigrator());
        }
    }

    @Override
    public MaestroSoftwareVersion getLowestDowngradeSoftwareVersion(final ConnectionContent context,
                                                                    final ClassVersion version) {
        final ClassVersion lowestDowngrade = getLowestDowngradeVersion(context, version);
        // retrieve the document feature from the version
        final DocumentFeature docFeature =
                DocumentFeatureManager.getDocumentFeatureByFeatureVersion(
                        new ConnectionDocumentFeatureVersion(lowestDowngrade));
        return docFeature.getFirstSoftwareVersionSupportedIn();
    }
}
