/*
 * Registers the one v1 rename-column node entry, tied to the MAESTRO_2018_1_1 release constant,
 * and hands it with its feature group to the inherited NodeMigratorManager logic. The entry list
 * is built once in the static initializer and shared by every instance.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.RenameColumn;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RenameColumnMigratorManager extends NodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.RenameColumn;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    final List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
    // The same id string keys both the entity and its base messages, so the two must stay in step.
    final String v1RenameColumnId = "node.v1.RenameColumn";
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            v1RenameColumnId,
            FEATURE_GROUP,
            RenameColumn.class,
            MaestroReleasedVersions.MAESTRO_2018_1_1,
            new RenameColumnV1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v1RenameColumnId)));

    // Read-only view, because all instances return this one list.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public RenameColumnMigratorManager() {
    super();
  }

  public RenameColumnMigratorManager(RenameColumnMigratorManager other) {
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
