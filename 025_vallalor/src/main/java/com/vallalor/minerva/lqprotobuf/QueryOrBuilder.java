package com.vallalor.minerva.lqprotobuf;

/**
 * Read accessors shared by Query and its builder. Several fields come in pairs: an int form and a
 * separate message form whose name ends in F.
 */
public interface QueryOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * @return The logicalQueryOp.
   */
  int getLogicalQueryOp();

  /**
   * @return A list containing the selectFieldNames.
   */
  java.util.List<java.lang.Integer> getSelectFieldNamesList();
  /**
   * @return The count of selectFieldNames.
   */
  int getSelectFieldNamesCount();
  /**
   * @param index The index of the element to return.
   * @return The selectFieldNames at the given index.
   */
  int getSelectFieldNames(int index);

  /**
   * This list is its own field. Its count need not match getSelectFieldNamesCount.
   */
  java.util.List<Field>
      getSelectFieldNamesFList();
  Field getSelectFieldNamesF(int index);
  int getSelectFieldNamesFCount();
  java.util.List<? extends FieldOrBuilder>
      getSelectFieldNamesFOrBuilderList();
  FieldOrBuilder getSelectFieldNamesFOrBuilder(
      int index);

  /**
   * Map keys are unique, so this count is the number of distinct keys.
   */
  int getSecuredSubtreeFieldOpsCount();
  boolean containsSecuredSubtreeFieldOps(
      int key);
  /**
   * Use {@link #getSecuredSubtreeFieldOpsMap()} instead.
   */
  @java.lang.Deprecated
  java.util.Map<java.lang.Integer, java.lang.Integer>
  getSecuredSubtreeFieldOps();
  java.util.Map<java.lang.Integer, java.lang.Integer>
  getSecuredSubtreeFieldOpsMap();

  /**
   * Returns defaultValue when the key is absent, so an absent key cannot be told from one mapped
   * to that same value.
   */
  int getSecuredSubtreeFieldOpsOrDefault(
      int key,
      int defaultValue);

  /**
   * Throws IllegalArgumentException when the key is absent.
   */
  int getSecuredSubtreeFieldOpsOrThrow(
      int key);

  /**
   * A separate repeated field, not a view of the securedSubtreeFieldOps map. Their sizes can
   * differ.
   */
  java.util.List<FieldValue>
      getSecuredSubtreeFieldOpsFList();
  FieldValue getSecuredSubtreeFieldOpsF(int index);
  int getSecuredSubtreeFieldOpsFCount();
  java.util.List<? extends FieldValueOrBuilder>
      getSecuredSubtreeFieldOpsFOrBuilderList();
  FieldValueOrBuilder getSecuredSubtreeFieldOpsFOrBuilder(
      int index);

  /**
   * Both keys and values of this map are int, whatever the name suggests.
   */
  int getTagsStrStrCount();
  boolean containsTagsStrStr(
      int key);
  /**
   * Use {@link #getTagsStrStrMap()} instead.
   */
  @java.lang.Deprecated
  java.util.Map<java.lang.Integer, java.lang.Integer>
  getTagsStrStr();
  java.util.Map<java.lang.Integer, java.lang.Integer>
  getTagsStrStrMap();

  int getTagsStrStrOrDefault(
      int key,
      int defaultValue);

  /**
   * Throws IllegalArgumentException when the key is absent.
   */
  int getTagsStrStrOrThrow(
      int key);

  /**
   * A stored scalar, not a size. Use getStringsCount for the length of the strings list.
   */
  int getGeneratedStringCount();

  /**
   * @return A list containing the bytes.
   */
  java.util.List<com.google.protobuf.ByteString> getBytesList();
  /**
   * @return The count of bytes.
   */
  int getBytesCount();
  /**
   * @param index The index of the element to return.
   * @return The bytes at the given index.
   */
  com.google.protobuf.ByteString getBytes(int index);

  /**
   * @return A list containing the strings.
   */
  java.util.List<java.lang.String>
      getStringsList();
  /**
   * @return The count of strings.
   */
  int getStringsCount();
  /**
   * @param index The index of the element to return.
   * @return The strings at the given index.
   */
  java.lang.String getStrings(int index);
  /**
   * @param index The index of the element to return.
   * @return The bytes of the strings at the given index.
   */
  com.google.protobuf.ByteString
      getStringsBytes(int index);

  /**
   * Index getters here and below throw IndexOutOfBoundsException outside 0 to count minus 1. The
   * returned lists cannot be modified.
   */
  java.util.List<RelationKind>
      getRelationsList();
  RelationKind getRelations(int index);
  int getRelationsCount();
  java.util.List<? extends RelationKindOrBuilder>
      getRelationsOrBuilderList();
  RelationKindOrBuilder getRelationsOrBuilder(
      int index);

  java.util.List<LogicalOp>
      getOperationsList();
  LogicalOp getOperations(int index);
  int getOperationsCount();
  java.util.List<? extends LogicalOpOrBuilder>
      getOperationsOrBuilderList();
  LogicalOpOrBuilder getOperationsOrBuilder(
      int index);

  java.util.List<LogicalExp>
      getExpressionsList();
  LogicalExp getExpressions(int index);
  int getExpressionsCount();
  java.util.List<? extends LogicalExpOrBuilder>
      getExpressionsOrBuilderList();
  LogicalExpOrBuilder getExpressionsOrBuilder(
      int index);

  java.util.List<WithClause>
      getCommonTableExpsList();
  WithClause getCommonTableExps(int index);
  int getCommonTableExpsCount();
  java.util.List<? extends WithClauseOrBuilder>
      getCommonTableExpsOrBuilderList();
  WithClauseOrBuilder getCommonTableExpsOrBuilder(
      int index);

  java.util.List<QueryTable>
      getQueryTableSpaceList();
  QueryTable getQueryTableSpace(int index);
  int getQueryTableSpaceCount();
  java.util.List<? extends QueryTableOrBuilder>
      getQueryTableSpaceOrBuilderList();
  QueryTableOrBuilder getQueryTableSpaceOrBuilder(
      int index);
}
