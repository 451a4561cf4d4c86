/*
 * Registers the single 2021.1.4 QuickDateNameCalcColumn node version with its migrator, release
 * and messages, and exposes it under a fixed feature group. The entity list is built once when the
 * class loads and shared by every instance.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2021_1_4.QuickDateNameCalcColumn;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Version manager for {@link com.vallalor.loom.doc.fileformat.v2021_1_4.QuickDateNameCalcColumn}.
 */
public class QuickDateNameCalcColumnMigratorManager extends NodeMigratorManager {

  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.QuickDateNameCalcColumn;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

    // The same id string keys both the entity and its base messages, so the two stay matched.
    String v2021_1_4QuickDateNameCalcColumnId = "node.v2021_1_4.QuickDateNameCalcColumn";
    featureEntities.add(new NodeDocumentFeatureEntity(v2021_1_4QuickDateNameCalcColumnId, FEATURE_GROUP,
        QuickDateNameCalcColumn.class, MaestroReleasedVersions.MAESTRO_2021_1_4,
        new QuickDateNameCalcColumnV2021_1_4Migrator(), DocumentFeatureMessages.getBaseMessages(
        v2021_1_4QuickDateNameCalcColumnId)));

    // Wrapped unmodifiable so callers of getDocumentFeatureEntities cannot add or remove versions.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public QuickDateNameCalcColumnMigratorManager() {
  }

  /**
   * Copy constructor that defers to the parent's copy; the entity list is static and needs no
   * copying.
   */
  public QuickDateNameCalcColumnMigratorManager(QuickDateNameCalcColumnMigratorManager other) {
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
