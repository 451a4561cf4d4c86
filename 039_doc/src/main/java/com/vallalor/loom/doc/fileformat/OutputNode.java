package com.vallalor.loom.doc.fileformat;

// The final node of the flow and an OutputNode.
public class OutputNode extends Node {
  /**
   * baseType is fixed to output unless setBaseType changes it later.
   */
  public OutputNode() {
    super(NodeBaseType.output);
  }
}
