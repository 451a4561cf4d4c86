/*
 * Registers the single v2018_2_1 rich wildcard filter node entry at MAESTRO_2018_2_1, pairing the
 * content class with its migrator and messages for the inherited NodeMigratorManager logic. The
 * static initializer runs once per class load, so all instances return the same feature group and
 * list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_1.RichWildcardFilter;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RichWildcardFilterMigratorManager extends NodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.RichWildcardFilter;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    final List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
    // One id names both the entity and its messages, which keeps them matched.
    final String v2018_2_1RichWildcardFilterId = "node.v2018_2_1.RichWildcardFilter";
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            v2018_2_1RichWildcardFilterId,
            FEATURE_GROUP,
            RichWildcardFilter.class,
            MaestroReleasedVersions.MAESTRO_2018_2_1,
            new RichWildcardFilterV2018_2_1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v2018_2_1RichWildcardFilterId)));

    // Read-only, so the shared entries cannot be altered through a caller.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public RichWildcardFilterMigratorManager() {
    super();
  }

  /**
   * Has no fields of its own to copy, so it delegates to the superclass.
   */
  public RichWildcardFilterMigratorManager(RichWildcardFilterMigratorManager other) {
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
