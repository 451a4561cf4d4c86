/*
 * Entity that carries its own data: a list-form schema, literal rows and an optional connection
 * entity, with the inherited field map derived from the schema when none is supplied. Row limit,
 * sampling and group-by settings are always null here and options are empty.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataEntity extends Entity {

  /**
   * Keys each field by its name, so if two fields share a name the later one wins; a null list
   * throws.
   */
  public static Map<String, LogicalField> convertLogicalFieldListToMap(List<LogicalField> fieldList) {
    Map<String, LogicalField> retVal = new HashMap<>();
    for (LogicalField fld : fieldList) {
      retVal.put(fld.getName(), fld);
    }

    return retVal;
  }

  @JsonProperty("schema")
  protected final List<LogicalField> schema;

  @JsonProperty("rows")
  protected final List<List<Object>> rows;

  @JsonProperty("connectionEntity")
  private final Entity connectionEntity;

  public List<LogicalField> getSchema() {
    return schema;
  }

  public List<List<Object>> getRows() {
    return rows;
  }

  public Entity getConnectionEntity() {
    return connectionEntity;
  }

  public DataEntity(
      @JsonProperty("name") String name,
      @JsonProperty("schema") List<LogicalField> schema,
      @JsonProperty("rows") List<List<Object>> rows,
      @JsonProperty("connectionEntity") Entity connectionEntity,
      @JsonProperty("fields") ImmutableMap<String, LogicalField> fields,
      @JsonProperty("associatedNodeIds") ImmutableList<String> associatedNodeIds)
  {
    // A non-null fields map takes precedence over the schema, and the two are not checked against
    // each other.
    super(name,
        fields != null ? fields : EntityBuilder.immutable(convertLogicalFieldListToMap(schema)),
        null,
        null,
        associatedNodeIds,
        null,
        null);
    this.schema = schema;
    this.rows = rows;
    this.connectionEntity = connectionEntity;
  }

  @Override
  public DataEntityBuilder toBuilder() {
    // The builder starts from this entity's values, so changes produce a new DataEntity.
    return new DataEntityBuilder<>(this);
  }
}
