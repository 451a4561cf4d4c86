/*
 * Holds one bulk column rename step of the document: a selection that decides which columns take
 * part and an operation that decides how their names change. Both parts are serialized under the
 * keys columnsSelection and columnsOperation, and each setter returns the node itself so calls can
 * be chained.
 */
package com.vallalor.loom.doc.fileformat.v2021_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsOperation.BulkRenameColumnsOperation;
import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsSelection.BulkRenameColumnsSelection;

/**
 * Bulk rename column node
 * This transform renames multiple columns, with various different rule/operation types.
 */
public class BulkRenameColumns extends TransformNode {

  @JsonProperty("columnsSelection")
  private BulkRenameColumnsSelection columnsSelection;

  @JsonProperty("columnsOperation")
  private BulkRenameColumnsOperation columnsOperation;

  /**
   * Fills both parts at once; neither argument is checked, so either part may stay null.
   */
  public BulkRenameColumns(
      @JsonProperty BulkRenameColumnsSelection bulkRenameColumnsSelection,
      @JsonProperty BulkRenameColumnsOperation bulkRenameOperation) {
    this.columnsSelection = bulkRenameColumnsSelection;
    this.columnsOperation = bulkRenameOperation;
  }

  /**
   * Leaves both parts null until the chained setters fill them.
   */
  public BulkRenameColumns() {}

  public BulkRenameColumnsSelection getColumnsSelection() {
    return columnsSelection;
  }

  public BulkRenameColumns setColumnsSelection(BulkRenameColumnsSelection columnsSelection) {
    this.columnsSelection = columnsSelection;
    return this;
  }

  public BulkRenameColumnsOperation getColumnsOperation() {
    return columnsOperation;
  }

  public BulkRenameColumns setColumnsOperation(BulkRenameColumnsOperation columnsOperation) {
    this.columnsOperation = columnsOperation;
    return this;
  }
}
