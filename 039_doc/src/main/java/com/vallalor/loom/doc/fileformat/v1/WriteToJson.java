/*
 * JSON output node with one parameterizable target file. equals and hashCode extend the base
 * OutputNode comparison with that file, and getOutputPaths turns the file into a path for a given
 * scope.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.vallalor.loom.doc.fileformat.IPathBasedOutputNode;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.parameters.FileParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class WriteToJson extends OutputNode implements IPathBasedOutputNode {
  FileParameter jsonOutputFile;

  public FileParameter getJsonOutputFile() {
    return jsonOutputFile;
  }

  public WriteToJson setJsonOutputFile(FileParameter jsonOutputFile) {
    this.jsonOutputFile = jsonOutputFile;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof WriteToJson)) {
      return false;
    }

    if (!super.equals(obj)) {
      return false;
    }

    WriteToJson that = (WriteToJson) obj;
    return Objects.equals(jsonOutputFile, that.jsonOutputFile);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), jsonOutputFile);
  }

  @Override
  @JsonIgnore
  public List<String> getOutputPaths(ParameterScope parameterScope) {
    // A null file yields an empty list; otherwise the single entry is the file's value in this
    // scope, converted with toString. Neither returned list can be modified, and JsonIgnore stops
    // this computed path from being serialized.
    return jsonOutputFile == null ? Collections.emptyList()
    : Collections.singletonList(jsonOutputFile.getValue(parameterScope).toString());
  }
}
