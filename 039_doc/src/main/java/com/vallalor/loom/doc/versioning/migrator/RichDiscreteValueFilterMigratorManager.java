/*
 * Registers the two file-format versions of the rich discrete value filter node, v2019_2_3 and
 * v2019_3_2, under one feature group for the inherited NodeMigratorManager logic. Each entry pairs
 * a content class with its release constant and a migrator. The v2019_2_3 migrator upgrades
 * content into the v2019_3_2 class, and the v2019_3_2 migrator downgrades it back. The list is
 * built once statically and shared by all instances.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2019_2_3.RichDiscreteValueFilter;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RichDiscreteValueFilterMigratorManager extends NodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.RichDiscreteValueFilter;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    final List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
    final String v2019_2_3RichDiscreteValueFilterId = "node.v2019_2_3.RichDiscreteValueFilter";
    // The older format is listed first; its migrator defines only upgrade.
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            v2019_2_3RichDiscreteValueFilterId,
            FEATURE_GROUP,
            RichDiscreteValueFilter.class,
            MaestroReleasedVersions.MAESTRO_2019_2_3,
            new RichDiscreteValueFilterV2019_2_3Migrator(),
            DocumentFeatureMessages.getBaseMessages(v2019_2_3RichDiscreteValueFilterId)));
    final String v2019_3_2RichDiscreteValueFiltersId = "node.v2019_3_2.RichDiscreteValueFilter";
    // The newer class is named by its full package because the simple name is already imported for
    // the v2019_2_3 class.
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            v2019_3_2RichDiscreteValueFiltersId,
            FEATURE_GROUP,
            com.vallalor.loom.doc.fileformat.v2019_3_2.RichDiscreteValueFilter.class,
            MaestroReleasedVersions.MAESTRO_2019_3_2,
            new RichDiscreteValueFilterV2019_3_2Migrator(),
            DocumentFeatureMessages.getBaseMessages(v2019_3_2RichDiscreteValueFiltersId)));
    // Read-only, so the shared entries cannot be changed through any instance.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public RichDiscreteValueFilterMigratorManager() {
    super();
  }

  public RichDiscreteValueFilterMigratorManager(RichDiscreteValueFilterMigratorManager other) {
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
