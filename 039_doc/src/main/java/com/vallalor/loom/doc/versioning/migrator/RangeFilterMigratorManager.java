/*
 * Registers the v1 RangeFilter node, released in 2018.1.1, as the only version of the RangeFilter
 * feature group and pairs it with RangeFilterV1Migrator. The list is filled once in the static
 * block and handed out shared and read-only.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.RangeFilter;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Version manager for {@link com.vallalor.loom.doc.fileformat.v1.RangeFilter}
 */
public class RangeFilterMigratorManager extends NodeMigratorManager {

  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.RangeFilter;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

    // Reused for the entity id and its base messages so both refer to one key.
    String v1RangeFilterId = "node.v1.RangeFilter";
    featureEntities.add(new NodeDocumentFeatureEntity(v1RangeFilterId, FEATURE_GROUP,
        RangeFilter.class, MaestroReleasedVersions.MAESTRO_2018_1_1, new RangeFilterV1Migrator(),
        DocumentFeatureMessages.getBaseMessages(v1RangeFilterId)));

    // Unmodifiable, since every instance returns this one static list.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public RangeFilterMigratorManager() {
  }

  /**
   * Copy constructor delegating to the parent; nothing here needs copying because all fields are
   * static.
   */
  public RangeFilterMigratorManager(RangeFilterMigratorManager other) {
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
