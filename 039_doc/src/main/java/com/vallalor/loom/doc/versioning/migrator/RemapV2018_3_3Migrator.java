/*
 * Moves a Remap node between 2018.3.3 and its neighbours: upgrade builds a 2019.1.4 Remap,
 * downgrade builds a v1 Remap. The 2018.3.3 field id and group method parameter have no v1
 * counterpart and are dropped on downgrade, so canDowngrade allows it only when both carry no
 * information. Each public method calls check first, which rejects content of any other class
 * before the cast.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2018_3_3.Remap;
import com.vallalor.loom.doc.fileformat.v2019_1_4.GroupMethodParameter;
import com.vallalor.loom.doc.versioning.migrator.utils.RemapMigratorUtils;

/**
 * Migrator for the {@link com.vallalor.loom.doc.fileformat.v2018_3_3.Remap} node.
 */
public class RemapV2018_3_3Migrator extends NodeMigrator {

  @Override
  public void check(NodeContent content) {
    Preconditions.checkArgument(content.getContent() instanceof Remap);
  }

  /**
   * Upgrade the 2018.3.3 Remap node to a 2019.1.4 Remap node. Uses the elements from the 2018.3.3
   * Remap. Converts the GroupMethodParameter from a 2018.3.3 format to a 2019.1.4 format.
   */
  @Override
  public NodeContent upgrade(NodeContent content) {
    check(content);

    Remap v2018_3_3Remap = (Remap) content.getContent();

    // Upgrade from V2018_3_3 to V2019_1_4
    com.vallalor.loom.doc.fileformat.v2019_1_4.Remap v2019_1_4Remap
        = new com.vallalor.loom.doc.fileformat.v2019_1_4.Remap();
    v2019_1_4Remap.setColumnName(v2018_3_3Remap.getColumnName());
    v2019_1_4Remap.setValues(v2018_3_3Remap.getValues());
    v2019_1_4Remap.setFieldId(v2018_3_3Remap.getFieldId());

    // A null parameter is skipped so the converter, which dereferences it, is only called with a
    // value.
    if (v2018_3_3Remap.getGroupMethodParameter() != null) {
      // The converter may itself return null for unmapped group methods, leaving the new node
      // without a parameter.
      v2019_1_4Remap.setGroupMethodParameter(
          getUpgradedGroupMethodParameter(v2018_3_3Remap.getGroupMethodParameter()));
    }

    v2019_1_4Remap.setNextNodes(v2018_3_3Remap.getNextNodes());
    v2019_1_4Remap.setName(v2018_3_3Remap.getName());
    v2019_1_4Remap.setDescription(v2018_3_3Remap.getDescription());
    v2019_1_4Remap.setId(v2018_3_3Remap.getId());
    v2019_1_4Remap.setSerialize(v2018_3_3Remap.isSerialize());
    return new NodeContent(v2019_1_4Remap);
  }

  @Override
  public NodeContent downgrade(NodeContent content) {
    check(content);

    Remap v2018_3_3Remap = (Remap) content.getContent();

    // Only column name and values carry over; the field id and group method parameter have no v1
    // slot.
    Node v1Remap
        = new com.vallalor.loom.doc.fileformat.v1.Remap().setColumnName(v2018_3_3Remap.getColumnName())
        .setValues(v2018_3_3Remap.getValues());

    v1Remap.setNextNodes(v2018_3_3Remap.getNextNodes());
    v1Remap.setName(v2018_3_3Remap.getName());
    v1Remap.setDescription(v2018_3_3Remap.getDescription());
    v1Remap.setId(v2018_3_3Remap.getId());
    v1Remap.setSerialize(v2018_3_3Remap.isSerialize());

    return new NodeContent(v1Remap);
  }

  @Override
  public boolean canDowngrade(NodeContent content) {
    check(content);
    Remap v2018_3_3Remap = (Remap) content.getContent();

    // Both must hold for a lossless downgrade, since downgrade writes neither field. Example: a
    // field id equal to EMPTY_FIELD_IDENTIFIER with no group method gives true; any other field id
    // gives false.
    boolean isGroupMethodNull = v2018_3_3Remap.getGroupMethodParameter() == null;
    boolean isFieldIdEmpty =
        v2018_3_3Remap.getFieldId() == null || v2018_3_3Remap.getFieldId()
            .equals(RemapMigratorUtils.EMPTY_FIELD_IDENTIFIER);

    return isGroupMethodNull && isFieldIdEmpty;
  }

  /**
   * Determine the 2019.1.4 GroupMethodParameter that matches the 2018.3.3 value. Group methods
   * without a matching 2019.1.4 GroupMethodParameter.FuzzyClusteringAlgorithmType yield null.
   * @param groupMethodParameter The 2018.3.3 implementation of the GroupMethodParameter.
   * @return The 2019.1.4 implement GroupMethodParameter, or null.
   */
  private GroupMethodParameter getUpgradedGroupMethodParameter(
      com.vallalor.loom.doc.fileformat.v2018_3_3.GroupMethodParameter groupMethodParameter) {
    GroupMethodParameter.FuzzyClusteringAlgorithmType algorithmType;

    // Maps by case name to the 2019.1.4 enum; only Metaphone3, LevenshteinDistance and
    // NGramFingerprint have a counterpart.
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
      // Every other group method lands here and yields no parameter at all, threshold included.
      default:
        algorithmType = null;
        break;
    }

    GroupMethodParameter v2019_1_4GroupMethodParameter = null;
    // Example: LevenshteinDistance with threshold t becomes a 2019.1.4 parameter of
    // LevenshteinDistance with the same t.
    if (algorithmType != null) {
      v2019_1_4GroupMethodParameter =
          new GroupMethodParameter(algorithmType, groupMethodParameter.getThreshold());
    }

    return v2019_1_4GroupMethodParameter;
  }

}
