/*
 * Mutable builder for DataEntity, seeded either from explicit values or from an existing entity,
 * whose build step copies fields and node ids into immutable collections before construction.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;

public class DataEntityBuilder<T extends DataEntityBuilder> extends EntityBuilder {
  protected List<LogicalField> schema;
  protected List<List<Object>> rows;
  protected Entity connectionEntity;

  public DataEntityBuilder(
      String name,
      List<LogicalField> schema,
      List<List<Object>> rows,
      Entity connectionEntity,
      ImmutableMap<String, LogicalField> fields,
      List<String> associatedNodeIds)
  {
    super(name, fields, null, null, associatedNodeIds, null, null);
    this.schema = schema;
    this.rows = rows;
    this.connectionEntity = connectionEntity;
  }

  /**
   * Copies only what DataEntity keeps; the other inherited settings stay at their defaults, which
   * build does not pass on.
   */
  DataEntityBuilder(DataEntity entity) {
    this.name = entity.getName();
    this.schema = entity.getSchema();
    this.rows = entity.getRows();
    this.connectionEntity = entity.getConnectionEntity();
    this.fields = entity.getFields();
    // A null list becomes empty so the immutable copy in build does not throw.
    this.associatedNodeIds =
        entity.getAssociatedNodeIds() == null
            ? ImmutableList.<String>of()
            : entity.getAssociatedNodeIds();
  }

  public DataEntityBuilder setSchema(List<LogicalField> schema) {
    this.schema = schema;
    return this;
  }

  public DataEntityBuilder setRows(List<List<Object>> rows) {
    this.rows = rows;
    return this;
  }

  public DataEntityBuilder setConnectionEntity(Entity connectionEntity) {
    this.connectionEntity = connectionEntity;
    return this;
  }

  @Override
  public DataEntity build() {
    // Schema and rows are handed over as the same list objects; a null fields map throws here, so
    // the schema fallback in DataEntity is reached only by constructing it directly.
    return
        new DataEntity(
            name,
            schema,
            rows,
            connectionEntity,
            immutable(fields),
            immutable(associatedNodeIds));
  }
}
