package com.vallalor.loom.pythonSupport.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The output schema a script's get_output_schema returns from the TabPy server, as a split data
 * frame: the column names and one row holding each column's type name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SchemaResponse {
  private final List<String> columns;
  private final List<List<String>> data;

  @JsonCreator
  public SchemaResponse(@JsonProperty("columns") List<String> columns,
                        @JsonProperty("data") List<List<String>> data) {
    this.columns = columns;
    this.data = data;
  }

  public List<String> getColumns() {
    return columns;
  }

  public List<List<String>> getData() {
    return data;
  }
}
