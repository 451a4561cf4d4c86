/*
 * Registers the two known formats of the CSV input-union node: the v1 class from the
 * MAESTRO_2018_1_1 release and the v2022_2_1 class from MAESTRO_2022_2_1. Each entry pairs an id,
 * the feature group, the content class, a release and the migrator for that format, plus base
 * messages keyed by the same id. Entries are added oldest first and published as one shared
 * read-only list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.LoadCsvInputUnion;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadCsvInputUnionMigratorManager extends NodeMigratorManager {

  public LoadCsvInputUnionMigratorManager() {
    super();
  }

  public LoadCsvInputUnionMigratorManager(LoadCsvInputUnionMigratorManager migratorManager) {
    super(migratorManager);
  }

  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.LoadCsvInputUnion;

  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodeDocumentFeatureEntity> documentFeatureEntitiesHolder = new ArrayList<>();

    // The same string serves as the entity id and as the key for its base messages, so editing it
    // changes both together.
    String v1LoadCsvInputUnionnId = "node.v1.LoadCsvInputUnion";
    documentFeatureEntitiesHolder.add(
        new NodeDocumentFeatureEntity(
            v1LoadCsvInputUnionnId,
            FEATURE_GROUP,
            LoadCsvInputUnion.class,
            MaestroReleasedVersions.MAESTRO_2018_1_1,
            new LoadCsvInputUnionV1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v1LoadCsvInputUnionnId)));

    String v2022_2_1LoadCsvInputUnionID = "node.v2022_2_1.LoadCsvInputUnion";
    // The v2022_2_1 class is written with its full name because the simple name LoadCsvInputUnion
    // already refers to the v1 import.
    documentFeatureEntitiesHolder.add(
        new NodeDocumentFeatureEntity(
            v2022_2_1LoadCsvInputUnionID,
            FEATURE_GROUP,
            com.vallalor.loom.doc.fileformat.v2022_2_1.LoadCsvInputUnion.class,
            MaestroReleasedVersions.MAESTRO_2022_2_1,
            new LoadCsvInputUnionV2022_2_1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v2022_2_1LoadCsvInputUnionID)));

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
