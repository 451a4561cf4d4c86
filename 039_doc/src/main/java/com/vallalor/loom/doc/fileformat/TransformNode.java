package com.vallalor.loom.doc.fileformat;

// An interior node of the flow and a TransformNode.
public class TransformNode extends Node {
  /**
   * baseType is fixed to transform unless setBaseType changes it later.
   */
  public TransformNode() {
    super(NodeBaseType.transform);
  }
}
