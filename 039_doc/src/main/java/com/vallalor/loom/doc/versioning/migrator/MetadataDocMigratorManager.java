/*
 * Registers the one document-level metadata format with the document migration code, typed to
 * MetadataDocContent. A static list holds a single entity for "document.v1.Metadata", with its
 * first release, a MetadataDocV1Migrator and messages keyed by that id. That migrator neither
 * upgrades nor downgrades, so metadata stays at this one version.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MetadataDocMigratorManager extends DocumentMigratorManager<MetadataDocContent> {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.Metadata;

  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<MaestroDocDocumentFeatureEntity> featureEntities = new ArrayList<>();
    String v1MetadataId = "document.v1.Metadata";
    featureEntities.add(
        new MaestroDocDocumentFeatureEntity(
            v1MetadataId,
            FEATURE_GROUP,
            1,
            0,
            MaestroReleasedVersions.MAESTRO_2018_1_1,
            new MetadataDocV1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v1MetadataId)));

    // Built in the static initializer, so it is ready before any instance exists. The unmodifiable
    // wrapper stops callers of getDocumentFeatureEntities from altering the list that all
    // instances share.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public MetadataDocMigratorManager() {
    super();
  }

  public MetadataDocMigratorManager(MetadataDocMigratorManager other) {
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
