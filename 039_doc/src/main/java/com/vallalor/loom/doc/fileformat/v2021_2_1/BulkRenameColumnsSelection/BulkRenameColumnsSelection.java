/*
 * Decides which columns a bulk rename touches by combining one selection rule with an explicit
 * list of included column names and a list of exempted names. All three values are set through the
 * creator or the void setters, which, unlike the rest of this format, do not return the object.
 */
package com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumnsSelection;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Basic definition to select which columns should be considered to perform the rename operation,
 * with include and exempt column lists in addition to the selection rule
 */
public class BulkRenameColumnsSelection {
  @JsonProperty("selectionRule")
  private BulkRenameColumnSelectionRule selectionRule;

  @JsonProperty("includedColumns")
  private List<String> includedColumns;

  @JsonProperty("exemptedColumns")
  private List<String> exemptedColumns;

  /**
   * Jackson builds the object through this constructor, matching each argument to its JSON key;
   * any key that is absent arrives as null.
   */
  @JsonCreator
  public BulkRenameColumnsSelection(
      @JsonProperty("selectionRule") BulkRenameColumnSelectionRule selectionRule,
      @JsonProperty("includedColumns") List<String> includedColumns,
      @JsonProperty("exemptedColumns") List<String> exemptedColumns) {
    // Values are stored as passed, with no copy or check, so the lists returned by the getters are
    // the very lists the caller handed in.
    this.selectionRule = selectionRule;
    this.includedColumns = includedColumns;
    this.exemptedColumns = exemptedColumns;
  }

  public BulkRenameColumnSelectionRule getSelectionRule() {
    return this.selectionRule;
  }

  public List<String> getIncludedColumns() {
    return this.includedColumns;
  }

  public List<String> getExemptedColumns() {
    return this.exemptedColumns;
  }

  /**
   * Replaces the rule without touching the two column lists.
   */
  public void setSelectionRule(BulkRenameColumnSelectionRule selectionRule) {
    this.selectionRule = selectionRule;
  }

  public void setIncludedColumns(List<String> includedColumns) {
    this.includedColumns = includedColumns;
  }

  public void setExemptedColumns(List<String> exemptedColumns) {
    this.exemptedColumns = exemptedColumns;
  }
}
