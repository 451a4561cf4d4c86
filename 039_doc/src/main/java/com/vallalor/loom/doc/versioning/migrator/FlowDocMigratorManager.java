/*
 * Lists every flow document format version known here. Each version is paired with its release
 * constant, the migrator for documents at that version, and base messages keyed by its id. The
 * static block builds the list once per class load and shares it across all instances and copies.
 * The inherited DocumentMigratorManager logic reads the list and the group through the two
 * overridden getters.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlowDocMigratorManager extends DocumentMigratorManager<FlowDocContent> {
    /**
     * Group reported by getDocumentFeatureGroup and shared by every entry below.
     */
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.Flow;

    private static List<DocumentFeatureEntity> documentFeatureEntities;

    static {
        // Entries are added in ascending version order: the major version is 1 throughout, and the
        // minor version runs from 0 to 9, one step per release constant.
        List<MaestroDocDocumentFeatureEntity> featureEntities = new ArrayList<>();

        String v1FlowId = "document.v1.Flow";
        // Version 1.0 entry. Its FlowDocV1Migrator upgrades a 1.0 document by stamping it 1.1 and
        // refuses to downgrade, so this entry is the lowest point of the chain.
        featureEntities.add(new MaestroDocDocumentFeatureEntity(v1FlowId, FEATURE_GROUP, 1, 0,
                MaestroReleasedVersions.MAESTRO_2018_1_1, new FlowDocV1Migrator(),
                DocumentFeatureMessages.getBaseMessages(v1FlowId)));

        String v2018_2_2FlowId = "document.v2018_2_2.Flow";
        // Version 1.1 entry. FlowDocV2018_2_2Migrator upgrades a 1.1 document to 1.2 and
        // downgrades it to 1.0, so, as with the 1.0 entry, the migrator on an entry works on
        // documents at that entry's version.
        featureEntities.add(new MaestroDocDocumentFeatureEntity(v2018_2_2FlowId, FEATURE_GROUP, 1, 1,
                MaestroReleasedVersions.MAESTRO_2018_2_2, new FlowDocV2018_2_2Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2018_2_2FlowId)));

        String v2018_2_3FlowId = "document.v2018_2_3.Flow";
        featureEntities.add(new MaestroDocDocumentFeatureEntity(v2018_2_3FlowId, FEATURE_GROUP, 1, 2,
                MaestroReleasedVersions.MAESTRO_2018_2_3, new FlowDocV2018_2_3Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2018_2_3FlowId)));

        String v2018_3_1FlowId = "document.v2018_3_1.Flow";
        featureEntities.add(new MaestroDocDocumentFeatureEntity(v2018_3_1FlowId, FEATURE_GROUP, 1, 3,
                MaestroReleasedVersions.MAESTRO_2018_3_1, new FlowDocV2018_3_1Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2018_3_1FlowId)));

        String v2019_1_3FlowId = "document.v2019_1_3.Flow";
        featureEntities.add(new MaestroDocDocumentFeatureEntity(v2019_1_3FlowId, FEATURE_GROUP, 1, 4,
                MaestroReleasedVersions.MAESTRO_2019_1_3, new FlowDocV2019_1_3Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2019_1_3FlowId)));

        String v2019_3_1FlowId = "document.v2019_3_1.Flow";
        featureEntities.add(new MaestroDocDocumentFeatureEntity(v2019_3_1FlowId, FEATURE_GROUP, 1, 5,
                MaestroReleasedVersions.MAESTRO_2019_3_1, new FlowDocV2019_3_1Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2019_3_1FlowId)));

        String v2020_3_1FlowId = "document.v2020_3_1.Flow";
        featureEntities.add(new MaestroDocDocumentFeatureEntity(v2020_3_1FlowId, FEATURE_GROUP, 1, 6,
                MaestroReleasedVersions.MAESTRO_2020_3_1, new FlowDocV2020_3_1Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2020_3_1FlowId)));

        String v2021_1_3FlowId = "document.v2021_1_3.Flow";
        featureEntities.add(new MaestroDocDocumentFeatureEntity(v2021_1_3FlowId, FEATURE_GROUP, 1, 7,
                MaestroReleasedVersions.MAESTRO_2021_1_3, new FlowDocV2021_1_3Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2021_1_3FlowId)));

        String v2023_2_1FlowId = "document.v2023_2_1.Flow";
        featureEntities.add(new MaestroDocDocumentFeatureEntity(v2023_2_1FlowId, FEATURE_GROUP, 1, 8,
                MaestroReleasedVersions.MAESTRO_2023_2_1, new FlowDocV2023_2_1Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2023_2_1FlowId)));

        String v2024_2_0FlowId = "document.v2024_2_0.Flow";
        // Version 1.9, the last entry and the highest minor version in this list.
        featureEntities.add(new MaestroDocDocumentFeatureEntity(v2024_2_0FlowId, FEATURE_GROUP, 1, 9,
                MaestroReleasedVersions.MAESTRO_2024_2_0, new FlowDocV2024_2_0Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2024_2_0FlowId)));

        // Made read-only so the shared list cannot be changed through getDocumentFeatureEntities.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public FlowDocMigratorManager() {
        super();
    }

    public FlowDocMigratorManager(FlowDocMigratorManager copy) {
        super(copy);
    }

    @Override
    public DocumentFeatureGroup getDocumentFeatureGroup() {
        return FEATURE_GROUP;
    }

    @Override
    public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
        // Returns the same shared read-only list to every caller and every instance.
        return documentFeatureEntities;
    }
}
