package com.vallalor.minerva.lqprotobuf;

/**
 * Read accessors shared by QueryTable and its builder.
 */
public interface QueryTableOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * @return The connectionName.
   */
  int getConnectionName();

  /**
   * @return The tableName.
   */
  int getTableName();

  /**
   * @return Whether the tableNameF field is set.
   */
  boolean hasTableNameF();
  /**
   * @return The tableNameF.
   */
  Field getTableNameF();
  /**
   * An unset tableNameF still reads as a default instance, so check hasTableNameF first.
   */
  FieldOrBuilder getTableNameFOrBuilder();

  /**
   * @return The enum numeric value on the wire for connectionClass.
   */
  int getConnectionClassValue();
  /**
   * @return The connectionClass.
   */
  ConnectionClass getConnectionClass();

  /**
   * Columns keep wire order. An index must lie in 0 to getColumnsCount minus 1.
   */
  java.util.List<QueryColumn>
      getColumnsList();
  QueryColumn getColumns(int index);
  int getColumnsCount();
  java.util.List<? extends QueryColumnOrBuilder>
      getColumnsOrBuilderList();
  QueryColumnOrBuilder getColumnsOrBuilder(
      int index);
}
