/*
 * Registers the single v1 rich range filter node entry at MAESTRO_2018_1_1, so the inherited
 * NodeMigratorManager logic can find its migrator and messages. The static initializer fills the
 * list once, and instances carry no state of their own.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.RichRangeFilter;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RichRangeFilterMigratorManager extends NodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.RichRangeFilter;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    final List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
    // The entity and the DocumentFeatureMessages lookup share this id, so renaming it changes
    // both.
    final String v1RichRangeFilterId = "node.v1.RichRangeFilter";
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            v1RichRangeFilterId,
            FEATURE_GROUP,
            RichRangeFilter.class,
            MaestroReleasedVersions.MAESTRO_2018_1_1,
            new RichRangeFilterV1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v1RichRangeFilterId)));

    // Unmodifiable, since one list is returned to every caller.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public RichRangeFilterMigratorManager() {
    super();
  }

  /**
   * The copy constructor delegates entirely to the superclass.
   */
  public RichRangeFilterMigratorManager(RichRangeFilterMigratorManager other) {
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
