/*
 * CSV output node with a single parameterizable target file. Equality and hashing add that file to
 * the base OutputNode checks, and getOutputPaths reports the file's path as resolved in a given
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

public class WriteToCsv extends OutputNode implements IPathBasedOutputNode {
  FileParameter csvOutputFile;

  public FileParameter getCsvOutputFile() {
    return csvOutputFile;
  }

  public WriteToCsv setCsvOutputFile(FileParameter csvOutputFile) {
    this.csvOutputFile = csvOutputFile;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof WriteToCsv)) {
      return false;
    }

    if (!super.equals(obj)) {
      return false;
    }

    WriteToCsv that = (WriteToCsv) obj;
    return Objects.equals(csvOutputFile, that.csvOutputFile);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), csvOutputFile);
  }

  @Override
  @JsonIgnore
  public List<String> getOutputPaths(ParameterScope parameterScope) {
    // With no file set this returns an empty list; otherwise it returns one entry, the file's
    // value for this scope as a string. Both lists are immutable, and JsonIgnore keeps this
    // derived value out of serialized output.
    return csvOutputFile == null ? Collections.emptyList()
    : Collections.singletonList(csvOutputFile.getValue(parameterScope).toString());
  }
}
