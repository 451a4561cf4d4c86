/*
 * Registers the one v1 rich relative date filter node entry, tied to MAESTRO_2018_1_1, and exposes
 * it with its feature group to the inherited NodeMigratorManager logic. The entity list is built
 * once when the class loads and is shared by every instance. Both getters only return static
 * fields.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.RichRelativeDateFilter;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RichRelativeDateFilterMigratorManager extends NodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.RichRelativeDateFilter;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    final List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
    // This id keys both the feature entity and its base messages.
    final String v1RichRelativeDateFilterId = "node.v1.RichRelativeDateFilter";
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            v1RichRelativeDateFilterId,
            FEATURE_GROUP,
            RichRelativeDateFilter.class,
            MaestroReleasedVersions.MAESTRO_2018_1_1,
            new RichRelativeDateFilterV1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v1RichRelativeDateFilterId)));

    // Read-only, because the same list object is handed to all callers.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public RichRelativeDateFilterMigratorManager() {
    super();
  }

  /**
   * Copies only what the superclass holds.
   */
  public RichRelativeDateFilterMigratorManager(RichRelativeDateFilterMigratorManager other) {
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
