/*
 * Registers the v1 RemoveColumns node from 2018.1.1 as the only version in the RemoveColumns
 * feature group, bound to RemoveColumnsV1Migrator. The list is assembled once at class load and
 * shared read-only across instances.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.RemoveColumns;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Version manager for {@link com.vallalor.loom.doc.fileformat.v1.RemoveColumns}
 */
public class RemoveColumnsMigratorManager extends NodeMigratorManager {

  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.RemoveColumns;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

    // Used as both the entity id and the key for its base messages.
    String v1RemoveColumnsId = "node.v1.RemoveColumns";
    featureEntities.add(new NodeDocumentFeatureEntity(v1RemoveColumnsId, FEATURE_GROUP,
        RemoveColumns.class, MaestroReleasedVersions.MAESTRO_2018_1_1, new RemoveColumnsV1Migrator(),
        DocumentFeatureMessages.getBaseMessages(v1RemoveColumnsId)));

    // Read-only view, so getDocumentFeatureEntities callers cannot add versions.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public RemoveColumnsMigratorManager() {
  }

  /**
   * Copy constructor that delegates to the parent; the static list is not copied.
   */
  public RemoveColumnsMigratorManager(RemoveColumnsMigratorManager other) {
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
