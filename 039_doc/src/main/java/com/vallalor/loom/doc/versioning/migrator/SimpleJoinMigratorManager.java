/*
 * Registers the one v1 simple join node entry, tied to MAESTRO_2018_1_1, and supplies it with its
 * feature group to the inherited NodeMigratorManager logic. The list is built once in the static
 * initializer and shared across all instances.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.SimpleJoin;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleJoinMigratorManager extends NodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.SimpleJoin;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    final List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
    // This id keys both the feature entity and its base messages.
    final String v1SimpleJoinId = "node.v1.SimpleJoin";
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            v1SimpleJoinId,
            FEATURE_GROUP ,
            SimpleJoin.class,
            MaestroReleasedVersions.MAESTRO_2018_1_1,
            new SimpleJoinV1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v1SimpleJoinId)));

    // Unmodifiable, since every instance returns this same list.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public SimpleJoinMigratorManager() {
    super();
  }

  public SimpleJoinMigratorManager(SimpleJoinMigratorManager other) {
    super(other);
  }

  /**
   * Returns the static group constant, so the value is the same for every instance.
   */
  @Override
  public DocumentFeatureGroup  getDocumentFeatureGroup(){
    return FEATURE_GROUP;
  }

  @Override
  public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
    return documentFeatureEntities;
  }
}
