/*
 * Describes one node's data as a row count, an optional node id and a map from output fields to
 * column signatures. merge folds a later signature into this one column by column.
 * MaestroAdpHelpers turns a populated signature into an ADP table, and that step requires at least
 * one column.
 */
package com.vallalor.loom.adp.suggestions.datastructures;

import com.vallalor.loom.lang.api.OutputField;

import java.util.HashMap;
import java.util.Map;

public class NodeSignature {

  private Long rowCount;
  private String nodeId;

  private Map<OutputField, ColumnSignature> columns;

  public NodeSignature(
      Long rowCount,
      Map<OutputField, ColumnSignature> columns) {
    this.rowCount = rowCount;
    // A null map becomes an empty HashMap, so getColumn, removeColumn and merge can use the map
    // without null checks.
    this.columns = columns == null ? new HashMap<>() : columns;
  }

  public static NodeSignature createEmpty() {
    return new NodeSignature(null, new HashMap<>());
  }

  public void addColumnIfAbsent(OutputField field) {
  }

  public Map<OutputField, ColumnSignature> getColumns() {
    return this.columns;
  }

  public ColumnSignature getColumn(OutputField field) {
    return this.columns.get(field);
  }

  public void removeColumn(OutputField field) {
    this.columns.remove(field);
  }

  public Long getRowCount() {
    return rowCount;
  }

  public void setRowCount(Long rowCount) {
    this.rowCount = rowCount;
  }

  public String getNodeId() {
    return nodeId;
  }

  public void setNodeId(String nodeId) {
    this.nodeId = nodeId;
  }

  /**
   * The row count is replaced only by a non-null value. When this map is empty, the incoming map
   * object is adopted as is. Otherwise each incoming column is either added or combined through
   * ColumnSignature.merge, which mutates the existing entry.
   */
  public NodeSignature merge(NodeSignature newNodeSignature) {
    if (newNodeSignature == null) {
      return this;
    }

    if (newNodeSignature.rowCount != null) {
      this.rowCount = newNodeSignature.rowCount;
    }

    if (this.columns == null || this.columns.isEmpty()) {
      this.columns = newNodeSignature.columns;
    } else {
      for (Map.Entry<OutputField, ColumnSignature> entry : newNodeSignature.columns.entrySet()) {
        OutputField outputField = entry.getKey();
        ColumnSignature newSignature = entry.getValue();
        ColumnSignature currSignature = this.columns.get(outputField);
        if (currSignature == null) {
          this.columns.put(outputField, newSignature);
        } else {
          ColumnSignature mergedSignature = currSignature.merge(newSignature);
          this.columns.put(outputField, mergedSignature);
        }
      }
    }

    return this;
  }
}
