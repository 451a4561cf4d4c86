/*
 * Registers the two 2025.3.0 federation strategy variants, automatic and selected connection, as
 * separate node property features within one FederationStrategy group. Each entity pairs a
 * strategy class with its own FederationStrategyV2025_3_0Migrator instance and localized base
 * messages. The entities are built once at class load into an unmodifiable list shared by all
 * instances.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2025_3_0.AutomaticFederationStrategy;
import com.vallalor.loom.doc.fileformat.v2025_3_0.SelectedConnectionFederationStrategy;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Management tool of the migrators for v2025.3.0 FederationStrategy.
 */
public class FederationStrategyMigratorManager extends NodePropertyMigratorManager {
    /**
     * Final here, so the group and the list cannot be reassigned after static initialization.
     */
    private static final DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.FederationStrategy;
    private static final List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodePropertyDocumentFeatureEntity> entities = new ArrayList<>();
        final String v2025_3_0AutomaticFederationStrategyId = "nodeProperty.v2025_3_0.AutomaticFederationStrategy";
        final String v2025_3_0SelectedConnectionFederationStrategyId =
            "nodeProperty.v2025_3_0.SelectedConnectionFederationStrategy";

        // Both entities share the same release version. DocumentFeatureMessages loads sixteen
        // locale messages for each id, since neither contains ".v1.".
        entities.add(new NodePropertyDocumentFeatureEntity(
                         v2025_3_0AutomaticFederationStrategyId,
                         FEATURE_GROUP,
                         AutomaticFederationStrategy.class,
                         MaestroReleasedVersions.MAESTRO_2025_3_0,
                         new FederationStrategyV2025_3_0Migrator(),
                         DocumentFeatureMessages.getBaseMessages(v2025_3_0AutomaticFederationStrategyId)));

        // The selected connection variant uses the same migrator class, whose canDowngrade returns
        // false for it because it is not an AutomaticFederationStrategy.
        entities.add(new NodePropertyDocumentFeatureEntity(
                         v2025_3_0SelectedConnectionFederationStrategyId,
                         FEATURE_GROUP,
                         SelectedConnectionFederationStrategy.class,
                         MaestroReleasedVersions.MAESTRO_2025_3_0,
                         new FederationStrategyV2025_3_0Migrator(),
                         DocumentFeatureMessages.getBaseMessages(v2025_3_0SelectedConnectionFederationStrategyId)));

        documentFeatureEntities = Collections.unmodifiableList(entities);
    }

    public FederationStrategyMigratorManager() {
        super();
    }

    public FederationStrategyMigratorManager(FederationStrategyMigratorManager other) {
        super(other);
    }

    @Override
    public DocumentFeatureGroup getDocumentFeatureGroup() {
        return FEATURE_GROUP;
    }

    @Override
    public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
        return documentFeatureEntities;
    }
}
