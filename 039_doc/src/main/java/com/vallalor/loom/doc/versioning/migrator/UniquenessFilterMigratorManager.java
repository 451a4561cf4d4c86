/*
 * Registers the uniqueness-filter node, which has a single entity tied to the MAESTRO_FUTURE
 * release and the future file-format class. Unlike the super-node managers, it extends
 * NodeMigratorManager directly. The static list is built once, made read-only, and shared by every
 * instance, including those made by the copy constructor.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.future.UniquenessFilter;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UniquenessFilterMigratorManager extends NodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.UniquenessFilter;

  private static final List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

    String futureUniquenessFilterId = "node.future.UniquenessFilter";
    featureEntities.add(new NodeDocumentFeatureEntity(futureUniquenessFilterId, FEATURE_GROUP,
        UniquenessFilter.class,
        MaestroReleasedVersions.MAESTRO_FUTURE,
        new UniquenessFilterFutureMigrator(),
        DocumentFeatureMessages.getBaseMessages(futureUniquenessFilterId)));

    // Wrapping in unmodifiableList also widens the element type from NodeDocumentFeatureEntity to
    // DocumentFeatureEntity for the field.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public UniquenessFilterMigratorManager() {
  }

  public UniquenessFilterMigratorManager(UniquenessFilterMigratorManager other) {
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
