/*
 * Registers the 2020.2.1 RefreshByOutput node property as the only version in its feature group,
 * using node-property entities rather than node entities. The entity list is built once at class
 * load and shared read-only by all instances.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2020_2_1.RefreshByOutput;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Version manager for {@link com.vallalor.loom.doc.fileformat.v2020_2_1.RefreshByOutput}
 */
public class RefreshByOutputMigratorManager extends NodePropertyMigratorManager {

  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.RefreshByOutput;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    // Typed to the node-property entity so only property versions go in;
    // Collections.unmodifiableList then widens it to the DocumentFeatureEntity list type stored
    // below.
    List<NodePropertyDocumentFeatureEntity> featureEntities = new ArrayList<>();

    String v2020_2_1RefreshByOutput = "nodeProperty.v2020_2_1.RefreshByOutput";
    featureEntities.add(new NodePropertyDocumentFeatureEntity(v2020_2_1RefreshByOutput, FEATURE_GROUP,
        RefreshByOutput.class, MaestroReleasedVersions.MAESTRO_2020_2_1, new RefreshByOutputV2020_2_1Migrator(),
        DocumentFeatureMessages.getBaseMessages(v2020_2_1RefreshByOutput)));

    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public RefreshByOutputMigratorManager() {
  }

  /**
   * Copy constructor that leaves copying to the parent, as the entity list is static.
   */
  public RefreshByOutputMigratorManager(RefreshByOutputMigratorManager other) {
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
