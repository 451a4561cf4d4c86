/*
 * Extends a LoadSql node with a list of VariableInfo entries serialized as variableInfos. The
 * setter returns the same instance, so calls can be chained.
 */
package com.vallalor.loom.doc.fileformat.v2019_1_4;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.v1.LoadSql;

import java.util.List;
import java.util.Objects;

public class LoadSqlWithVariables extends LoadSql {
  @JsonProperty("variableInfos")
  List<VariableInfo> variableInfos;

  public LoadSqlWithVariables() {}

  public LoadSqlWithVariables (LoadSqlWithVariables loadSqlWithVariables) {
    this.variableInfos = loadSqlWithVariables.variableInfos;
  }

  public List<VariableInfo> getVariableInfos() {
    return variableInfos;
  }

  public LoadSqlWithVariables setVariableInfos(List<VariableInfo> variableInfos) {
    this.variableInfos = variableInfos;
    return this;
  }

  /**
   * Equality requires the same runtime class and a true result from the parent's checks. It then
   * compares the two lists, which check each VariableInfo in order through its own equals, so the
   * same entries in a different order are not equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    if (!super.equals(obj)) return false;

    LoadSqlWithVariables other = (LoadSqlWithVariables) obj;
    return Objects.equals(this.variableInfos, other.variableInfos);
  }
}
