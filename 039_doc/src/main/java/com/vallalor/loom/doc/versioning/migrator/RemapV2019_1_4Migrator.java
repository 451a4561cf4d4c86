package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2018_3_3.GroupMethodParameter;
import com.vallalor.loom.doc.fileformat.v2019_1_4.Remap;

/**
 * Migrator for the {@link com.vallalor.loom.doc.fileformat.v2019_1_4.Remap} node.
 */
public class RemapV2019_1_4Migrator extends NodeMigrator {

  @Override
  public void check(NodeContent content) {
    Preconditions.checkArgument(content.getContent() instanceof Remap);
  }

  @Override
  public NodeContent upgrade(NodeContent content) {
    check(content);

    // Returns null: 2019.1.4 is the newest Remap version registered in RemapMigratorManager, so
    // there is no later format to produce.
    return null;
  }

  /**
   * Downgrade the 2019.1.4 Remap node to a 2018.3.3 Remap node. Uses the elements from the 2019.1.4
   * Remap. Converts the GroupMethodParameter from a 2019.1.4 format to a 2018.3.3 format.
   */
  @Override
  public NodeContent downgrade(NodeContent content) {
    check(content);

    Remap v2019_1_4Remap = (Remap) content.getContent();

    // Downgrade from V2019_1_4 to V2018_3_3
    com.vallalor.loom.doc.fileformat.v2018_3_3.Remap v2018_3_3
        = new com.vallalor.loom.doc.fileformat.v2018_3_3.Remap().setColumnName(v2019_1_4Remap.getColumnName())
        .setValues(v2019_1_4Remap.getValues());

    // A null group method stays unset. A method with no 2018.3.3 counterpart becomes null.
    if (v2019_1_4Remap.getGroupMethodParameter() != null) {
      v2018_3_3.setGroupMethodParameter(
          getDowngradedGroupMethodParameter(v2019_1_4Remap.getGroupMethodParameter()));
    }

    // 2018.3.3 already has a field id, so it is kept, unlike the further downgrade to v1.
    v2018_3_3.setFieldId(v2019_1_4Remap.getFieldId());

    v2018_3_3.setNextNodes(v2019_1_4Remap.getNextNodes());
    v2018_3_3.setName(v2019_1_4Remap.getName());
    v2018_3_3.setDescription(v2019_1_4Remap.getDescription());
    v2018_3_3.setId(v2019_1_4Remap.getId());
    v2018_3_3.setSerialize(v2019_1_4Remap.isSerialize());
    return new NodeContent(v2018_3_3);
  }

  @Override
  public boolean canDowngrade(NodeContent content) {
    // A 2019.1.4 Remap can always be downgraded to 2018.3.3.
    check(content);
    return true;
  }

  /**
   * Determine the 2018.3.3 GroupMethodParameter that matches the 2019.1.4 value. Group methods
   * without a matching 2018.3.3 GroupMethodParameter.FuzzyClusteringAlgorithmType yield null.
   * @param groupMethodParameter The 2019.1.4 implementation of the GroupMethodParameter.
   * @return The 2018.3.3 implement GroupMethodParameter, or null.
   */
  private GroupMethodParameter getDowngradedGroupMethodParameter(
      com.vallalor.loom.doc.fileformat.v2019_1_4.GroupMethodParameter groupMethodParameter) {
    // In this file the short name GroupMethodParameter is the 2018.3.3 type, while the argument is
    // the 2019.1.4 type.
    GroupMethodParameter.FuzzyClusteringAlgorithmType algorithmType;

    switch (groupMethodParameter.getGroupMethod()) {
      case Metaphone3:
        algorithmType = GroupMethodParameter.FuzzyClusteringAlgorithmType.Metaphone3;
        break;
      case LevenshteinDistance:
        algorithmType = GroupMethodParameter.FuzzyClusteringAlgorithmType.LevenshteinDistance;
        break;
      case NGramFingerprint:
        algorithmType = GroupMethodParameter.FuzzyClusteringAlgorithmType.NGramFingerprint;
        break;
      // Any other group method has no 2018.3.3 algorithm, so the parameter and its threshold are
      // dropped.
      default:
        algorithmType = null;
        break;
    }

    GroupMethodParameter v2018_3_3GroupMethodParameter = null;
    if (algorithmType != null) {
      v2018_3_3GroupMethodParameter =
          new GroupMethodParameter(algorithmType, groupMethodParameter.getThreshold());
    }

    return v2018_3_3GroupMethodParameter;
  }

}
