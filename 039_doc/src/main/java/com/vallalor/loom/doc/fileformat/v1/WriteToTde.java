/*
 * Output node with two parameterizable targets, a TDE output and a TDS output. Both are part of
 * equality and hashing along with the base node, and getOutputPaths resolves whichever of them are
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

public class WriteToTde extends OutputNode implements IPathBasedOutputNode {
  FileParameter tdeOutput;
  FileParameter tdsOutput;

  public FileParameter getTdeOutput() {
    return tdeOutput;
  }

  public WriteToTde setTdeOutput(FileParameter tdeOutput) {
    this.tdeOutput = tdeOutput;
    return this;
  }

  public FileParameter getTdsOutput() {
    return tdsOutput;
  }

  public WriteToTde setTdsOutput(FileParameter tdsOutput) {
    this.tdsOutput = tdsOutput;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof WriteToTde)) {
      return false;
    }

    if (!super.equals(obj)) {
      return false;
    }

    WriteToTde that = (WriteToTde) obj;
    return Objects.equals(tdeOutput, that.tdeOutput) && Objects.equals(tdsOutput, that.tdsOutput);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), tdeOutput, tdsOutput);
  }

  @Override
  @JsonIgnore
  public List<String> getOutputPaths(ParameterScope parameterScope) {
    // The order is fixed: TDE first, then TDS, each resolved in the given scope. A null target is
    // skipped, so for example only tdsOutput set gives a one-element list. The ArrayList is fresh
    // on each call, and JsonIgnore leaves it out of the JSON.
    List<String> result = new ArrayList<>();
    if (tdeOutput != null) {
      result.add(tdeOutput.getValue(parameterScope).toString());
    }
    if (tdsOutput != null) {
      result.add(tdsOutput.getValue(parameterScope).toString());
    }
    return result;
  }
}
