/*
 * Registers the three released versions of the Remap node: v1 from 2018.1.1, 2018.3.3 and
 * 2019.1.4, each bound to its own migrator and base messages. The v1 and 2018.3.3 migrators'
 * upgrade builds the class of the next entry, and the 2018.3.3 and 2019.1.4 migrators downgrade to
 * the previous one, so the list forms a chain over the versions. The list is built once at class
 * load and shared read-only.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.Remap;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Version manager for Remap nodes
 */
public class RemapMigratorManager extends NodeMigratorManager {

  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.Remap;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

    String v1RemapId = "node.v1.Remap";
    featureEntities.add(new NodeDocumentFeatureEntity(v1RemapId, FEATURE_GROUP, Remap.class,
        MaestroReleasedVersions.MAESTRO_2018_1_1, new RemapV1Migrator(),
        DocumentFeatureMessages.getBaseMessages(v1RemapId)));

    // Fully qualified class names are needed because the v1 Remap is imported under the short
    // name.
    String v2018_3_3Remap = "node.v2018_3_3.Remap";
    featureEntities.add(new NodeDocumentFeatureEntity(v2018_3_3Remap, FEATURE_GROUP,
        com.vallalor.loom.doc.fileformat.v2018_3_3.Remap.class, MaestroReleasedVersions.MAESTRO_2018_3_3,
        new RemapV2018_3_3Migrator(), DocumentFeatureMessages.getBaseMessages(v2018_3_3Remap)));

    String v2019_1_4Remap = "node.v2019_1_4.Remap";
    featureEntities.add(new NodeDocumentFeatureEntity(v2019_1_4Remap, FEATURE_GROUP,
        com.vallalor.loom.doc.fileformat.v2019_1_4.Remap.class, MaestroReleasedVersions.MAESTRO_2019_1_4,
        new RemapV2019_1_4Migrator(), DocumentFeatureMessages.getBaseMessages(v2019_1_4Remap)));

    // Read-only so callers cannot alter the registered version chain.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public RemapMigratorManager() {
  }

  public RemapMigratorManager(RemapMigratorManager other) {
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
