/*
 * Registers the four file-format versions of the multi-row calc node, oldest release first:
 * 2020_1_3, 2021_4_1, 2023_2_1 and 2023_3_1. Each entity pairs an id, that version's format class,
 * the release that introduced it, the migrator for that format, and messages keyed by the id. The
 * first three migrators each upgrade their format into the next entry's class, so a node climbs
 * one entry per step.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2020_1_3.MultiRowCalc;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiRowCalcMigratorManager extends NodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.MultiRowCalc;

  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
    String v2020_1_3MultiRowCalcId = "node.v2020_1_3.MultiRowCalc";
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            v2020_1_3MultiRowCalcId,
            FEATURE_GROUP,
            MultiRowCalc.class,
            MaestroReleasedVersions.MAESTRO_2020_1_3,
            new MultiRowCalcV2020_1_3Migrator(),
            DocumentFeatureMessages.getBaseMessages(v2020_1_3MultiRowCalcId)));

    // Later entries name their classes fully qualified because the simple name MultiRowCalc is
    // bound to the imported v2020_1_3 class.
    String v2021_4_1MultiRowCalcId = "node.v2021_4_1.MultiRowCalc";
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            v2021_4_1MultiRowCalcId,
            FEATURE_GROUP,
            com.vallalor.loom.doc.fileformat.v2021_4_1.MultiRowCalc.class,
            MaestroReleasedVersions.MAESTRO_2021_4_1,
            new MultiRowCalcV2021_4_1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v2021_4_1MultiRowCalcId)));

    String v2023_2_1MultiRowCalcId = "node.v2023_2_1.MultiRowCalc";
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            v2023_2_1MultiRowCalcId,
            FEATURE_GROUP,
            com.vallalor.loom.doc.fileformat.v2023_2_1.MultiRowCalc.class,
            MaestroReleasedVersions.MAESTRO_2023_2_1,
            new MultiRowCalcV2023_2_1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v2023_2_1MultiRowCalcId)));

    // Newest entry; the MultiRowCalcV2023_2_1Migrator upgrade builds instances of this class.
    String v2023_3_1MultiRowCalcId = "node.v2023_3_1.MultiRowCalc";
    featureEntities.add(
            new NodeDocumentFeatureEntity(
                    v2023_3_1MultiRowCalcId,
                    FEATURE_GROUP,
                    com.vallalor.loom.doc.fileformat.v2023_3_1.MultiRowCalc.class,
                    MaestroReleasedVersions.MAESTRO_2023_3_1,
                    new MultiRowCalcV2023_3_1Migrator(),
                    DocumentFeatureMessages.getBaseMessages(v2023_3_1MultiRowCalcId)));

    // Filled once in the static initializer and wrapped read-only, so all instances share one list
    // that callers cannot change.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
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
