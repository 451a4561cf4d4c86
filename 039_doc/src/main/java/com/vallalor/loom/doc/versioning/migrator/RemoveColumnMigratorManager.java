/*
 * Registers the v1 RemoveColumn node, released in 2018.1.1, as the sole version of its feature
 * group, paired with RemoveColumnV1Migrator. The entity list is built once in the static block and
 * every instance returns the same read-only list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.RemoveColumn;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Version manager for {@link com.vallalor.loom.doc.fileformat.v1.RemoveColumn}
 */
public class RemoveColumnMigratorManager extends NodeMigratorManager {

  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.RemoveColumn;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

    // One id string feeds both the entity and its base messages lookup.
    String v1RemoveColumnId = "node.v1.RemoveColumn";
    featureEntities.add(new NodeDocumentFeatureEntity(v1RemoveColumnId, FEATURE_GROUP,
        RemoveColumn.class, MaestroReleasedVersions.MAESTRO_2018_1_1, new RemoveColumnV1Migrator(),
        DocumentFeatureMessages.getBaseMessages(v1RemoveColumnId)));

    // Unmodifiable so callers cannot change the registered versions.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public RemoveColumnMigratorManager() {
  }

  /**
   * Copy constructor deferring to the parent; static fields need no copying.
   */
  public RemoveColumnMigratorManager(RemoveColumnMigratorManager other) {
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
