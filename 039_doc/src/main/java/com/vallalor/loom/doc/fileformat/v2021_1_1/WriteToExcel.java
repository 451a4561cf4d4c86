/*
 * Describes an output step that writes to a spreadsheet file and sheet. It exposes the resolved
 * file as the node's single output path, and it defines equality by comparing fields through
 * reflection.
 */
package com.vallalor.loom.doc.fileformat.v2021_1_1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.vallalor.loom.doc.fileformat.IPathBasedOutputNode;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.parameters.FileParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WriteToExcel extends OutputNode implements IPathBasedOutputNode {

  /**
   * These fields are package-private and carry no JSON annotations.
   */
  FileParameter excelOutputFile;
  StringParameter excelOutputSheetName;

  public FileParameter getExcelOutputFile() {
    return excelOutputFile;
  }

  /**
   * Returns this, so the two setters can be chained.
   */
  public WriteToExcel setExcelOutputFile(FileParameter csvOutputFile) {
    this.excelOutputFile = csvOutputFile;
    return this;
  }

  public StringParameter getExcelOutputSheetName() {
    return excelOutputSheetName;
  }

  public WriteToExcel setExcelOutputSheetName(StringParameter excelOutputSheetName) {
    this.excelOutputSheetName = excelOutputSheetName;
    return this;
  }

  /**
   * Compares all fields by reflection, so a field added later joins equality and the hash code
   * without further code. The two methods stay consistent with each other.
   */
  @Override
  public boolean equals(Object obj) {
    return EqualsBuilder.reflectionEquals(this, obj);
  }

  @Override
  public int hashCode() {
    return HashCodeBuilder.reflectionHashCode(this);
  }

  @Override
  @JsonIgnore
  public List<String> getOutputPaths(ParameterScope parameterScope) {
    return excelOutputFile == null
        ? Collections.emptyList()
        : Collections.singletonList(excelOutputFile.getValue(parameterScope).toString());
  }
}
