/*
 * Output node with two parameterizable targets, a Hyper file and a TDS output. Equality and
 * hashing cover both targets plus the base node, and getOutputPaths lists whichever targets are
 * set.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.vallalor.loom.doc.fileformat.IPathBasedOutputNode;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.parameters.FileParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WriteToHyper extends OutputNode implements IPathBasedOutputNode {
  FileParameter hyperOutputFile;
  FileParameter tdsOutput;

  public FileParameter getHyperOutputFile() {
    return hyperOutputFile;
  }

  public WriteToHyper setHyperOutputFile(FileParameter fileOutput) {
    this.hyperOutputFile = fileOutput;
    return this;
  }

  public FileParameter getTdsOutput() {
    return tdsOutput;
  }

  public WriteToHyper setTdsOutput(FileParameter tdsOutput) {
    this.tdsOutput = tdsOutput;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof WriteToHyper)) {
      return false;
    }

    if (!super.equals(obj)) {
      return false;
    }

    WriteToHyper that = (WriteToHyper) obj;
    return Objects.equals(hyperOutputFile, that.hyperOutputFile)
        && Objects.equals(tdsOutput, that.tdsOutput);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), hyperOutputFile, tdsOutput);
  }

  @Override
  @JsonIgnore
  public List<String> getOutputPaths(ParameterScope parameterScope) {
    // Paths come out in a fixed order, Hyper then TDS, each resolved in the given scope. Unset
    // targets are skipped, so the list holds zero, one or two entries. A new mutable ArrayList is
    // built on each call, and JsonIgnore keeps it out of the JSON.
    List<String> result = new ArrayList<>();
    if (hyperOutputFile != null) {
      result.add(hyperOutputFile.getValue(parameterScope).toString());
    }
    if (tdsOutput != null) {
      result.add(tdsOutput.getValue(parameterScope).toString());
    }
    return result;
  }
}
