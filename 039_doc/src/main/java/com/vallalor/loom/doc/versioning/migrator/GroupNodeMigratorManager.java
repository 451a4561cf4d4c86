/*
 * Registers the single Group node format that the group feature knows about, tying the id
 * "node.v2020_3_3.Group" to the v2020_3_3 Group class, the MAESTRO_2020_3_3 release, a
 * GroupNodeV2020_3_3Migrator and its base messages. The list is built once in the static block and
 * shared by every instance. The copy constructor only passes its argument on to
 * NodeMigratorManager.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2020_3_3.Group;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupNodeMigratorManager extends NodeMigratorManager {

  public GroupNodeMigratorManager() {
    super();
  }

  public GroupNodeMigratorManager(GroupNodeMigratorManager migratorManager) {
    super(migratorManager);
  }

  /**
   * Read both by the static block and by getDocumentFeatureGroup, so the registered entity and the
   * manager report the same group.
   */
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.Group;

  private static List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodeDocumentFeatureEntity> documentFeatureEntitiesHolder = new ArrayList<>();

    String v2020_3_3GroupNodeId = "node.v2020_3_3.Group";
    documentFeatureEntitiesHolder.add(
        new NodeDocumentFeatureEntity(
            v2020_3_3GroupNodeId,
            FEATURE_GROUP,
            Group.class,
            MaestroReleasedVersions.MAESTRO_2020_3_3,
            new GroupNodeV2020_3_3Migrator(),
            DocumentFeatureMessages.getBaseMessages(v2020_3_3GroupNodeId)));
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
