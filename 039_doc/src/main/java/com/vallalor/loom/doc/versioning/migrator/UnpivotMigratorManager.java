/*
 * Registers the two unpivot node versions in a static, read-only list: the v1 Unpivot tied to the
 * 2018.1.1 release and UnpivotExtended tied to 2019.1.1. UnpivotV1Migrator upgrades the first into
 * the second. UnpivotExtendedV2018_3_4Migrator downgrades back, subject to its canDowngrade rules.
 * The list is shared by every instance, including copies made with the copy constructor.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.Unpivot;
import com.vallalor.loom.doc.fileformat.v2018_3_4.UnpivotExtended;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnpivotMigratorManager extends NodeMigratorManager {
  private static DocumentFeatureGroup FEATURE_GROUP =
      DocumentFeatureGroup.Unpivot;

  private static final List<DocumentFeatureEntity> documentFeatureEntities;

  static {
    List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

    // Each id string is also the key passed to DocumentFeatureMessages.getBaseMessages for that
    // entity, so both change together.
    String v1UnpivotId = "node.v1.Unpivot";
    featureEntities
        .add(new NodeDocumentFeatureEntity(
            v1UnpivotId,
            FEATURE_GROUP,
            Unpivot.class,
            MaestroReleasedVersions.MAESTRO_2018_1_1,
            new UnpivotV1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v1UnpivotId)));

    String unpivotExtendedId = "node.v2018_3_4.UnpivotExtended";
    featureEntities
        .add(new NodeDocumentFeatureEntity(
            unpivotExtendedId,
            FEATURE_GROUP,
            UnpivotExtended.class,
            MaestroReleasedVersions.MAESTRO_2019_1_1,
            new UnpivotExtendedV2018_3_4Migrator(),
            DocumentFeatureMessages.getBaseMessages(unpivotExtendedId)));

    // unmodifiableList also widens NodeDocumentFeatureEntity elements to DocumentFeatureEntity,
    // matching the field's declared type.
    documentFeatureEntities = Collections.unmodifiableList(featureEntities);
  }

  public UnpivotMigratorManager() {
  }

  public UnpivotMigratorManager(UnpivotMigratorManager other) {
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
