/*
 * Registers the single file-format version of the merge-columns node with the node migration code.
 * A static list holds one entity that ties the id "node.v1.MergeColumns" to the v1 MergeColumns
 * class, the first release that shipped it, a MergeColumnsV1Migrator and messages keyed by the
 * same id. Both getters return class-wide values, so every instance shares them.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.MergeColumns;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MergeColumnsMigratorManager extends NodeMigratorManager {
  /**
   * The entity built below and getDocumentFeatureGroup both read this field, so they report the
   * same group.
   */
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.MergeColumns;

  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
    String v1MergeColumnsId = "node.v1.MergeColumns";
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            v1MergeColumnsId,
            FEATURE_GROUP,
            MergeColumns.class,
            MaestroReleasedVersions.MAESTRO_2018_1_1,
            new MergeColumnsV1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v1MergeColumnsId)));

    // Set in the static initializer, so the list exists before any constructor of this class runs.
    // The read-only wrapper keeps callers from changing a list that all instances share.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public MergeColumnsMigratorManager() {
    super();
  }

  public MergeColumnsMigratorManager(MergeColumnsMigratorManager other) {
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
