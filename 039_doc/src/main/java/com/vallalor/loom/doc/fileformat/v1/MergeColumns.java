/*
 * Transform node naming a list of columns to merge and the name of the merged result column.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.List;

public class MergeColumns extends TransformNode{

  @JsonProperty("mergedColumnName")
  private StringParameter mergedColumnName = new StringParameter("");

  @JsonProperty("mergeColumnsList")
  private List<String> mergeColumnsList;

  public MergeColumns(){}

  public MergeColumns(StringParameter mergedColumnName, List<String> mergeColumnsList){
    this.mergedColumnName = mergedColumnName;
    this.mergeColumnsList = mergeColumnsList;
  }

  public StringParameter getMergedColumnName() { return mergedColumnName; }

  public List<String> getMergeColumnsList() { return mergeColumnsList; }

  /**
   * These setters return void rather than this, so they cannot be chained.
   */
  public void setMergedColumnName(StringParameter mergedColumnName) { this.mergedColumnName = mergedColumnName; }

  public void setMergeColumnsList(List<String> mergeColumnsList) { this.mergeColumnsList = mergeColumnsList; }
}
