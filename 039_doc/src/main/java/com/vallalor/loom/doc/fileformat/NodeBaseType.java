/*
 * Lists the five base kinds a flow node can have; Jackson writes each by name.
 */
package com.vallalor.loom.doc.fileformat;

public enum NodeBaseType {
  input,
  transform,
  output,
  container,
  superNode
}
