/*
 * Registers display settings as one document feature group with a single versioned feature and its
 * migrator. The entity list is built once when the class loads and is shared by every instance
 * through the static field. DocumentMigratorManager reads this list in init to map each feature
 * version to its migrator.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DisplaySettingsDocMigratorManager extends DocumentMigratorManager<DisplaySettingsDocContent> {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.DisplaySettings;
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<MaestroDocDocumentFeatureEntity> featureEntities = new ArrayList<>();

        final String v1DisplaySettingsId = "document.v1.DisplaySettings";
        // The id contains ".v1.", so getBaseMessages yields only an empty en_US message instead of
        // loading sixteen localized ones.
        featureEntities.add(new MaestroDocDocumentFeatureEntity(
                                  v1DisplaySettingsId,
                                  FEATURE_GROUP,
                                  1,
                                  0,
                                  MaestroReleasedVersions.MAESTRO_2018_1_1,
                                  new DisplaySettingsDocV1Migrator(),
                                  DocumentFeatureMessages.getBaseMessages(v1DisplaySettingsId)));

        // Wrapping keeps callers of getDocumentFeatureEntities from adding or removing entries in
        // the shared list.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public DisplaySettingsDocMigratorManager() {
        super();
    }

    public DisplaySettingsDocMigratorManager(DisplaySettingsDocMigratorManager other) {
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
