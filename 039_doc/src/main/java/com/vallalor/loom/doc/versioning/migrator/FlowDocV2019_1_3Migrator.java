/*
 * Converts flow documents between format 1.3 and 1.5 by editing the given LoomDoc in place.
 * Upgrade resets the extensibility map to empty. Downgrade only lowers the version and leaves
 * every other field as it was, and canDowngrade rejects documents that hold node properties.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.NodeProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Migrator that upgrades to 1.5 and downgrades to 1.3.
 */
public class FlowDocV2019_1_3Migrator extends DocumentMigrator<FlowDocContent> {

  @Override
  public void check(FlowDocContent flowDoc) {
    // Unlike the assert used in the older migrators, this check throws IllegalArgumentException
    // whether or not assertions are enabled.
    Preconditions.checkArgument(flowDoc.getContent() instanceof LoomDoc);
  }

  @Override
  public FlowDocContent upgrade(FlowDocContent flowDoc) {
    check(flowDoc);
    LoomDoc upgradedDoc = flowDoc.getContent();
    upgradedDoc.setMajorVersion(1);
    upgradedDoc.setMinorVersion(5);
    upgradedDoc.setExtensibility(new HashMap<>());
    return new FlowDocContent(upgradedDoc);
  }

  @Override
  public FlowDocContent downgrade(FlowDocContent flowDoc) {
    check(flowDoc);
    LoomDoc downgradedDoc = flowDoc.getContent();
    downgradedDoc.setMajorVersion(1);
    downgradedDoc.setMinorVersion(3);
    return new FlowDocContent(downgradedDoc);
  }

  // Returns true only if no node has any node properties.
  @Override
  public boolean canDowngrade(FlowDocContent flowDoc) {
    check(flowDoc);
    Map<String, Map<String, NodeProperty>> nodeProperties =
        flowDoc.getContent().getNodeProperties();
    if (nodeProperties == null || nodeProperties.isEmpty()) {
      return true;
    } else {
      // Null or empty per-node maps do not count, so {n1: {}} still allows the downgrade while any
      // non-empty inner map prevents it.
      boolean hasValidProperties = false;
      for (Map.Entry<String, Map<String, NodeProperty>> entry : nodeProperties.entrySet()) {
        if (entry.getValue() != null && !entry.getValue().isEmpty()) {
          hasValidProperties = true;
          break;
        }
      }
      return !hasValidProperties;
    }
  }
}
