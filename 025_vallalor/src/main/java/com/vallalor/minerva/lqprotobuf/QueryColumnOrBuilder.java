package com.vallalor.minerva.lqprotobuf;

/**
 * Read accessors shared by QueryColumn and its builder. The Value getters return the raw wire
 * number even when the enum getter yields UNRECOGNIZED.
 */
public interface QueryColumnOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * @return The columnName.
   */
  int getColumnName();

  /**
   * @return Whether the columnNameF field is set.
   */
  boolean hasColumnNameF();
  /**
   * @return The columnNameF.
   */
  Field getColumnNameF();
  /**
   * An unset columnNameF still reads as a default instance, so use hasColumnNameF to tell unset
   * from empty.
   */
  FieldOrBuilder getColumnNameFOrBuilder();

  /**
   * @return The enum numeric value on the wire for expressionType.
   */
  int getExpressionTypeValue();
  /**
   * @return The expressionType.
   */
  QueryColumnExprType getExpressionType();

  /**
   * @return The enum numeric value on the wire for aggregationType.
   */
  int getAggregationTypeValue();
  /**
   * @return The aggregationType.
   */
  QueryColumnAggType getAggregationType();

  /**
   * @return The collationName.
   */
  int getCollationName();

  /**
   * @return The containsNull.
   */
  boolean getContainsNull();

  /**
   * @return The needsCastToLocalType.
   */
  boolean getNeedsCastToLocalType();
}
