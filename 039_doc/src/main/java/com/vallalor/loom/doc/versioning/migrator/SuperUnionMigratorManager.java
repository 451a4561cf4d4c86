/*
 * Registers the single known file-format version of the super-union node. A static, read-only list
 * holds one feature entity that binds the id, the feature group, the SuperUnion content class, the
 * 2018.2.3 release and its migrator. Every instance returns the same group and the same shared
 * list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperUnion;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuperUnionMigratorManager extends SuperNodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.SuperUnion;

  private static final List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

    String v2018_2_3SuperUnionId = "node.v2018_2_3.SuperUnion";
    featureEntities.add(new NodeDocumentFeatureEntity(v2018_2_3SuperUnionId, FEATURE_GROUP,
        SuperUnion.class,
        MaestroReleasedVersions.MAESTRO_2018_2_3,
        new SuperUnionV2018_2_3Migrator(),
        DocumentFeatureMessages.getBaseMessages(v2018_2_3SuperUnionId)));

    // Wrapping in unmodifiableList also widens the element type from NodeDocumentFeatureEntity to
    // DocumentFeatureEntity, which the field's declared type requires.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public SuperUnionMigratorManager() {
  }

  public SuperUnionMigratorManager(SuperUnionMigratorManager other) {
    super(other);
  }

  @Override
  public DocumentFeatureGroup getDocumentFeatureGroup() {
    return this.FEATURE_GROUP;
  }

  @Override
  public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
    return this.documentFeatureEntities;
  }

}
