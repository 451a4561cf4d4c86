/*
 * Shared setup for managers of node property versions, parallel to the node manager. init reads
 * the subclass's feature entities in order, adds each ClassVersion to versions and registers its
 * NodePropertyMigrator under that version. getLowestDowngradeSoftwareVersion maps the lowest
 * reachable version back to the release that first supports it.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.doc.versioning.DocumentFeatureManager;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;

import java.util.LinkedList;
import java.util.Map;

/**
 * Base Migrator Manager class for {@link NodePropertyContent}
 *
 */
public abstract class NodePropertyMigratorManager extends MigratorManager<NodePropertyContent, ClassVersion, NodePropertyMigrator> {

    public NodePropertyMigratorManager() {
    }

    public NodePropertyMigratorManager(NodePropertyMigratorManager toCopy) {
        super(toCopy);
    }

    @Override
    protected void init(LinkedList<ClassVersion> versions, Map<ClassVersion, NodePropertyMigrator> migrators) {
        for (DocumentFeatureEntity documentFeatureEntity : getDocumentFeatureEntities()) {
            // Unlike the assert in the node manager, this Guava check always runs and throws
            // IllegalArgumentException for any entity that is not a
            // NodePropertyDocumentFeatureEntity.
            Preconditions.checkArgument(documentFeatureEntity instanceof NodePropertyDocumentFeatureEntity);
            final NodePropertyDocumentFeatureEntity nodePropertyDocumentFeatureEntity = (NodePropertyDocumentFeatureEntity) documentFeatureEntity;

            // Versions are appended in entity order, so a manager with one entity ends up with
            // exactly one version in the list.
            versions.add(nodePropertyDocumentFeatureEntity.getDocumentFeatureVersion().getVersion());
            migrators.put(nodePropertyDocumentFeatureEntity.getDocumentFeatureVersion().getVersion(),
                (NodePropertyMigrator) documentFeatureEntity.getDocumentFeatureMigrator());
        }
    }

    @Override
    public MaestroSoftwareVersion getLowestDowngradeSoftwareVersion(NodePropertyContent content, ClassVersion fromVersion) {
        // The lowest reachable version is wrapped as a property feature version for the lookup,
        // and the returned feature supplies its first supported software release.
        final ClassVersion toVersion = getLowestDowngradeVersion(content, fromVersion);
        DocumentFeature documentFeature = DocumentFeatureManager.getDocumentFeatureByFeatureVersion(new NodePropertyDocumentFeatureVersion(toVersion));
        return documentFeature.getFirstSoftwareVersionSupportedIn();
    }

}
