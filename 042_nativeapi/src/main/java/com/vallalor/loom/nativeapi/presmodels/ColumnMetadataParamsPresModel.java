/*
 * Request parameters naming a connection, its attribute map, a table and a column, whose metadata
 * is asked for.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ColumnMetadataParamsPresModel extends BasePresentationModel {
  @JsonProperty("connectionId")
  public String connectionId;

  @JsonProperty("connectionAttrs")
  public HashMap<String, String> connectionAttributes;

  @JsonProperty("tableName")
  public String tableName;

  /**
   * Named columnName in Java but read and written under the JSON key "name".
   */
  @JsonProperty("name")
  public String columnName;
}
