/*
 * Builds, once at class load, a one-element unmodifiable list of feature entities for the
 * ForeignKeyPerNode property group, tying the v2019.1.3 property class to its migrator, release
 * version and base messages; every instance returns that same list and group.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2019_1_3.ForeignKeyPerNode;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Manager class for the {@link ForeignKeyPerNode} node property */
public class ForeignKeyPerNodeMigratorManager extends NodePropertyMigratorManager {

  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.ForeignKeyPerNode;

  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodePropertyDocumentFeatureEntity> featureEntities = new ArrayList<>();

    // The same id keys both the entity and its message lookup, so the two must stay in step.
    final String v2019_1_3ForeignKeyPerNodeId = "nodeProperty.v2019_1_3.ForeignKeyPerNode";

    featureEntities.add(
        new NodePropertyDocumentFeatureEntity(
            v2019_1_3ForeignKeyPerNodeId,
            FEATURE_GROUP,
            ForeignKeyPerNode.class,
            MaestroReleasedVersions.MAESTRO_2019_1_3,
            new ForeignKeyPerNodeV2019_1_3Migrator(),
            DocumentFeatureMessages.getBaseMessages(v2019_1_3ForeignKeyPerNodeId)));

    // Wrapped so callers of getDocumentFeatureEntities cannot add or remove entities in this
    // shared static list.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public ForeignKeyPerNodeMigratorManager() {}

  public ForeignKeyPerNodeMigratorManager(ForeignKeyPerNodeMigratorManager other) {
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
