/*
 * Registers the one v2018_2_1 rich null filter node entry, tied to MAESTRO_2018_2_1, and supplies
 * it with its feature group to the inherited NodeMigratorManager logic. The entry list is created
 * once in the static initializer. Both getters return static values, so every instance reports the
 * same data.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_1.RichNullFilter;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RichNullFilterMigratorManager extends NodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.RichNullFilter;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    final List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
    // This id keys both the entity and its base messages.
    final String v2018_2_1RichNullFilterId = "node.v2018_2_1.RichNullFilter";
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            v2018_2_1RichNullFilterId,
            FEATURE_GROUP,
            RichNullFilter.class,
            MaestroReleasedVersions.MAESTRO_2018_2_1,
            new RichNullFilterV2018_2_1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v2018_2_1RichNullFilterId)));

    // The read-only view stops callers from altering the shared list.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public RichNullFilterMigratorManager() {
    super();
  }

  public RichNullFilterMigratorManager(RichNullFilterMigratorManager other) {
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
