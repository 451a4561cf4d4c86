/*
 * Registers one KeepOnlyColumns node format, with id "node.v2019_2_2.KeepOnlyColumns", bound to
 * the v2019_2_2 class, the MAESTRO_2019_2_2 release and a KeepOnlyColumnsV2019_2_2Migrator. The
 * static block fills a temporary list and publishes it unmodifiable, so every instance returns the
 * same read-only list from getDocumentFeatureEntities.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2019_2_2.KeepOnlyColumns;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Migrator manager for the KeepOnlyColumns node. */
public class KeepOnlyColumnsMigratorManager extends NodeMigratorManager {
  public KeepOnlyColumnsMigratorManager() {
    super();
  }

  public KeepOnlyColumnsMigratorManager(KeepOnlyColumnsMigratorManager migratorManager) {
    super(migratorManager);
  }

  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.KeepOnlyColumns;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    // Typed as the subclass so add accepts only NodeDocumentFeatureEntity, then exposed as
    // List<DocumentFeatureEntity> through the unmodifiable wrapper.
    List<NodeDocumentFeatureEntity> documentFeatureEntitiesHolder = new ArrayList<>();

    String v2019_2_2KeepOnlyColumnsId = "node.v2019_2_2.KeepOnlyColumns";
    documentFeatureEntitiesHolder.add(
        new NodeDocumentFeatureEntity(
            v2019_2_2KeepOnlyColumnsId,
            FEATURE_GROUP,
            KeepOnlyColumns.class,
            MaestroReleasedVersions.MAESTRO_2019_2_2,
            new KeepOnlyColumnsV2019_2_2Migrator(),
            DocumentFeatureMessages.getBaseMessages(v2019_2_2KeepOnlyColumnsId)));
    // Wrapping makes any add or remove on the returned list throw UnsupportedOperationException.
    documentFeatureEntities = Collections.unmodifiableList(documentFeatureEntitiesHolder);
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
