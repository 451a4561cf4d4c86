/*
 * Registers the two known LoadCsv node formats in the LoadCsv feature group. The v1 class is
 * registered under MAESTRO_2018_1_1 with LoadCsvV1Migrator, and the v2022_4_1 class under
 * MAESTRO_2023_1_1 with LoadCsvV2022_4_1Migrator. Each entry's id also keys its base messages. The
 * list is built once, oldest first, and returned unmodifiable to every instance.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.LoadCsv;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadCsvMigratorManager extends NodeMigratorManager {

  public LoadCsvMigratorManager() {
    super();
  }

  public LoadCsvMigratorManager(LoadCsvMigratorManager migratorManager) {
    super(migratorManager);
  }

  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.LoadCsv;

  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodeDocumentFeatureEntity> documentFeatureEntitiesHolder = new ArrayList<>();

    String v1LoadCsvId = "node.v1.LoadCsv";
    documentFeatureEntitiesHolder.add(
        new NodeDocumentFeatureEntity(
            v1LoadCsvId,
            FEATURE_GROUP,
            LoadCsv.class,
            MaestroReleasedVersions.MAESTRO_2018_1_1,
            new LoadCsvV1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v1LoadCsvId)));

    // The class comes from the v2022_4_1 package while the release constant is MAESTRO_2023_1_1,
    // because the two are set separately here. The class is written in full because the simple
    // name LoadCsv is the imported v1 class.
    String v2022_4_1_LoadCsv = "node.v2022_4_1.LoadCsv";
    documentFeatureEntitiesHolder.add(
        new NodeDocumentFeatureEntity(
            v2022_4_1_LoadCsv,
            FEATURE_GROUP,
            com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv.class,
            MaestroReleasedVersions.MAESTRO_2023_1_1,
            new LoadCsvV2022_4_1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v2022_4_1_LoadCsv)));

    documentFeatureEntities = Collections.unmodifiableList(documentFeatureEntitiesHolder);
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
