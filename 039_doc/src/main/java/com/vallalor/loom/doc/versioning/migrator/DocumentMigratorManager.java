/*
 * Adapts the generic MigratorManager to document-level features. The feature entities a subclass
 * lists become the version chain and the version-to-migrator map, and downgrade limits are turned
 * back into the software release that first supports a feature.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.doc.versioning.DocumentFeatureManager;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;

import java.util.LinkedList;
import java.util.Map;

public abstract class DocumentMigratorManager<T extends Content> extends MigratorManager<T, NumericalVersion, DocumentMigrator> {

    public DocumentMigratorManager() {
        super();
    }

    public DocumentMigratorManager(DocumentMigratorManager other) {
        super(other);
    }

    @Override
    public void init(LinkedList<NumericalVersion> versions,
                     Map<NumericalVersion, DocumentMigrator> migrators) {
        // Versions are appended in the order getDocumentFeatureEntities returns them. A repeated
        // version adds a second list entry, while the map keeps only the later migrator.
        for (DocumentFeatureEntity entity : getDocumentFeatureEntities()) {
            // With assertions disabled, an entity of another type fails at the cast with
            // ClassCastException.
            assert (entity instanceof MaestroDocDocumentFeatureEntity);
            MaestroDocDocumentFeatureEntity docEntity = (MaestroDocDocumentFeatureEntity) entity;
            versions.add(docEntity.getDocumentFeatureVersion().getVersion());
            migrators.put(docEntity.getDocumentFeatureVersion().getVersion(),
                          (DocumentMigrator) (entity.getDocumentFeatureMigrator()));
        }
    }

    @Override
    public MaestroSoftwareVersion getLowestDowngradeSoftwareVersion(T content, NumericalVersion version) {
        return getLowestDowngradeDocumentFeature(content, version).getFirstSoftwareVersionSupportedIn();
    }

    public DocumentFeature getLowestDowngradeDocumentFeature(T content, NumericalVersion version) {
        // The lowest reachable version found by the base class is paired with this manager's group
        // to look up the registered DocumentFeature.
        NumericalVersion lowestVersion = getLowestDowngradeVersion(content, version);
        return DocumentFeatureManager.getDocumentFeatureByFeatureVersion(
                                          new MaestroDocDocumentFeatureVersion(lowestVersion,
                                                                               getDocumentFeatureGroup()));
    }
}
