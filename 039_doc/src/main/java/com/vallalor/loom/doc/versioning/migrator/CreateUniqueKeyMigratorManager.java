/*
 * Registers the CreateUniqueKey node feature group with one entry, bound to the future release
 * marker and a CreateUniqueKeyFutureMigrator. The entry list is built once in the static
 * initializer and shared by every instance. Both constructors only delegate to
 * NodeMigratorManager.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.future.CreateUniqueKey;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manager for the CreateUniqueKey feature group; it registers a single feature entry.
 */
public class CreateUniqueKeyMigratorManager extends NodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.CreateUniqueKey;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    final List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
    // The same id names the entry and looks up its messages, so the two stay in step.
    final String futureCreateUniqueKeyId = "node.future.CreateUniqueKey";
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            futureCreateUniqueKeyId,
            FEATURE_GROUP,
            CreateUniqueKey.class,
            MaestroReleasedVersions.MAESTRO_FUTURE,
            new CreateUniqueKeyFutureMigrator(),
            DocumentFeatureMessages.getBaseMessages(futureCreateUniqueKeyId)));

    // unmodifiableList accepts a list of a subtype, which turns the node entity list into a List
    // of DocumentFeatureEntity; callers cannot change the shared registration.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public CreateUniqueKeyMigratorManager() {
    super();
  }

  public CreateUniqueKeyMigratorManager(CreateUniqueKeyMigratorManager other) {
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
