/*
 * Registers the two known formats of the Excel input-union node: the v1 class from
 * MAESTRO_2018_1_1 with LoadExcelInputUnionV1Migrator, and the v2022_2_1 class from
 * MAESTRO_2022_2_1 with LoadExcelInputUnionV2022_2_1Migrator. Entries are listed oldest first, and
 * each id doubles as the key for its base messages. The list is built once in the static block and
 * shared read-only by all instances.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadExcelInputUnionMigratorManager extends NodeMigratorManager {

  public LoadExcelInputUnionMigratorManager() {
    super();
  }

  public LoadExcelInputUnionMigratorManager(LoadExcelInputUnionMigratorManager migratorManager) {
    super(migratorManager);
  }

  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.LoadExcelInputUnion;

  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    // Filled only inside this static block; after wrapping, no code keeps a reference to the
    // mutable list.
    List<NodeDocumentFeatureEntity> documentFeatureEntitiesHolder = new ArrayList<>();

    String v1LoadExcelInputUnionId = "node.v1.LoadExcelInputUnion";
    documentFeatureEntitiesHolder.add(
        new NodeDocumentFeatureEntity(
            v1LoadExcelInputUnionId,
            FEATURE_GROUP,
            LoadExcelInputUnion.class,
            MaestroReleasedVersions.MAESTRO_2018_1_1,
            new LoadExcelInputUnionV1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v1LoadExcelInputUnionId)));

    // The v2022_2_1 class is written with its full name because the simple name is taken by the v1
    // import.
    String v2022_2_1LoadExcelInputUnionID = "node.v2022_2_1.LoadExcelInputUnion";
    documentFeatureEntitiesHolder.add(
        new NodeDocumentFeatureEntity(
            v2022_2_1LoadExcelInputUnionID,
            FEATURE_GROUP,
            com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion.class,
            MaestroReleasedVersions.MAESTRO_2022_2_1,
            new LoadExcelInputUnionV2022_2_1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v2022_2_1LoadExcelInputUnionID)));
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
