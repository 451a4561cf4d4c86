/*
 * Registers the single future-format entry for the remove-unique-key node feature and passes it,
 * with its feature group, to the migration logic inherited from NodeMigratorManager. A static
 * initializer builds the entry once per class load, so every instance returns the same list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.future.RemoveUniqueKey;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemoveUniqueKeyMigratorManager extends NodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.RemoveUniqueKey;
  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    final List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
    final String futureRemoveUniqueKeyId = "node.future.RemoveUniqueKey";
    featureEntities.add(
        new NodeDocumentFeatureEntity(
            futureRemoveUniqueKeyId,
            FEATURE_GROUP,
            RemoveUniqueKey.class,
            MaestroReleasedVersions.MAESTRO_FUTURE,
            new RemoveUniqueKeyFutureMigrator(),
            DocumentFeatureMessages.getBaseMessages(futureRemoveUniqueKeyId)));

    // Wrapping the list makes the shared entries read-only, so no caller of
    // getDocumentFeatureEntities can add or drop entries that other instances also see.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public RemoveUniqueKeyMigratorManager() {
    super();
  }

  /**
   * The copy constructor only delegates to the superclass, because this class keeps no
   * per-instance state of its own.
   */
  public RemoveUniqueKeyMigratorManager(RemoveUniqueKeyMigratorManager other) {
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
