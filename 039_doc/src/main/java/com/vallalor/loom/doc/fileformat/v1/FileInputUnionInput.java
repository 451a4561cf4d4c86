/*
 * Identifies one member of an input union by its input node and a file path. It is the base for
 * ExcelInputUnionInput, and its equality adds the path on top of InputUnionInput's node
 * comparison.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.InputNode;

import java.util.Objects;

public class FileInputUnionInput extends InputUnionInput {
  @JsonProperty("filePath")
  public final String filePath;

  public FileInputUnionInput(
      @JsonProperty("inputNode") InputNode inputNode, @JsonProperty("filePath") String filePath) {
    super(inputNode);
    this.filePath = filePath;
  }

  /**
   * After identity and type checks, super.equals compares the nodes before the paths are compared
   * with String.equals.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof FileInputUnionInput)) {
      return false;
    } else if (!super.equals(obj)) {
      return false;
    }
    FileInputUnionInput fileInputUnionInput = (FileInputUnionInput) obj;
    return this.filePath.equals(fileInputUnionInput.filePath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), this.filePath);
  }
}
