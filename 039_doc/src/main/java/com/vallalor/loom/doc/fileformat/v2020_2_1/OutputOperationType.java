/*
 * Lists the create, append and truncate output operations, each carrying a fixed hyphenated string
 * in the public outputOperationType field.
 */
package com.vallalor.loom.doc.fileformat.v2020_2_1;

public enum OutputOperationType {
  outputOperationTypeCreate("output-operation-type-create"),
  outputOperationTypeAppend("output-operation-type-append"),
  outputOperationTypeTruncate("output-operation-type-truncate");

  public final String outputOperationType;

  OutputOperationType(String type) {
    this.outputOperationType = type;
  }
}
