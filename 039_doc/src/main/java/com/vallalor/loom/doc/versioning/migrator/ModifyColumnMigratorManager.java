/*
 * Registers the single file-format version of the modify-column node with the node migration code.
 * One entity links the id "node.v1.ModifyColumn" to the v1 ModifyColumn class, its first release,
 * a ModifyColumnV1Migrator and messages built from the same id. The group and the entity list are
 * static, so every instance returns the same objects.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.ModifyColumn;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModifyColumnMigratorManager extends NodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.ModifyColumn;

  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
    String v1ModifyColumnId = "node.v1.ModifyColumn";
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            v1ModifyColumnId,
            FEATURE_GROUP,
            ModifyColumn.class,
            MaestroReleasedVersions.MAESTRO_2018_1_1,
            new ModifyColumnV1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v1ModifyColumnId)));

    // Assigned in the static initializer, so the list is in place before any instance is built.
    // Wrapping it read-only keeps callers from editing state that every instance shares.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public ModifyColumnMigratorManager() {
    super();
  }

  public ModifyColumnMigratorManager(ModifyColumnMigratorManager other) {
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
