/*
 * Registers the two versions of the super-unpivot node in one static, read-only list: the 2018.2.3
 * SuperUnpivot and the SuperUnpivotExtended format tied to the 2019.1.1 release. Their migrators
 * form a pair. The older one's upgrade builds a SuperUnpivotExtended, and the newer one's
 * downgrade builds a SuperUnpivot from the same fields. Every instance, including copies, returns
 * the same group and list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperUnpivot;
import com.vallalor.loom.doc.fileformat.v2018_3_4.SuperUnpivotExtended;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuperUnpivotMigratorManager extends SuperNodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.SuperUnpivot;

  private static final List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

    // Each id string serves both as the entity id and as the key passed to
    // DocumentFeatureMessages.getBaseMessages, so changing it affects both.
    String v2018_2_3SuperUnpivotId = "node.v2018_2_3.SuperUnpivot";
    featureEntities.add(new NodeDocumentFeatureEntity(v2018_2_3SuperUnpivotId, FEATURE_GROUP,
        SuperUnpivot.class,
        MaestroReleasedVersions.MAESTRO_2018_2_3,
        new SuperUnpivotV2018_2_3Migrator(),
        DocumentFeatureMessages.getBaseMessages(v2018_2_3SuperUnpivotId)));

    String superUnpivotExtendedId = "node.v2018_3_4.SuperUnpivotExtended";
    featureEntities.add(new NodeDocumentFeatureEntity(superUnpivotExtendedId, FEATURE_GROUP,
        SuperUnpivotExtended.class,
        MaestroReleasedVersions.MAESTRO_2019_1_1,
        new SuperUnpivotExtendedV2018_3_4Migrator(),
        DocumentFeatureMessages.getBaseMessages(superUnpivotExtendedId)));

    // unmodifiableList also widens the element type to DocumentFeatureEntity, as the field's
    // declared type requires.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public SuperUnpivotMigratorManager() {
  }

  public SuperUnpivotMigratorManager(SuperUnpivotMigratorManager other) {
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
