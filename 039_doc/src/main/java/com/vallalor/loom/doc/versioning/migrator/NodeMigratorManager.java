/*
 * Shared setup for managers of node versions. init walks the subclass's feature entities in list
 * order, appends each entity's ClassVersion to versions and maps that version to its NodeMigrator.
 * The order of getDocumentFeatureEntities therefore sets the order of versions.
 * getLowestDowngradeSoftwareVersion turns the lowest reachable class version into the first
 * release that supports it.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.doc.versioning.DocumentFeatureManager;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;

import java.util.LinkedList;
import java.util.Map;

/**
 * Base Migrator Manager class for {@link NodeContent}
 *
 */
public abstract class NodeMigratorManager extends MigratorManager<NodeContent, ClassVersion, NodeMigrator> {

    public NodeMigratorManager() {
    }

    public NodeMigratorManager(NodeMigratorManager toCopy) {
        super(toCopy);
    }

    @Override
    protected void init(LinkedList<ClassVersion> versions, Map<ClassVersion, NodeMigrator> migrators) {
        for (DocumentFeatureEntity documentFeatureEntity : getDocumentFeatureEntities()) {

            // This check runs only when the JVM enables assertions; without them, any other entity
            // type fails at the cast below with a ClassCastException.
            assert (documentFeatureEntity instanceof NodeDocumentFeatureEntity);

            final NodeDocumentFeatureEntity nodeDocumentFeatureEntity = (NodeDocumentFeatureEntity) documentFeatureEntity;

            versions.add(nodeDocumentFeatureEntity.getDocumentFeatureVersion().getVersion());
            migrators.put(nodeDocumentFeatureEntity.getDocumentFeatureVersion().getVersion(), (NodeMigrator) documentFeatureEntity.getDocumentFeatureMigrator());
        }
    }

    @Override
    public MaestroSoftwareVersion getLowestDowngradeSoftwareVersion(NodeContent content, ClassVersion fromVersion) {
        final ClassVersion toVersion = getLowestDowngradeVersion(content, fromVersion);
        // The class version is wrapped in a new node feature version so the feature manager can
        // look up the feature registered for it.
        DocumentFeature documentFeature = DocumentFeatureManager.getDocumentFeatureByFeatureVersion(new NodeDocumentFeatureVersion(toVersion));
        return documentFeature.getFirstSoftwareVersionSupportedIn();
    }
}
