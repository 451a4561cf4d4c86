/*
 * Declares the read methods shared by a join message and its builder. These cover left and right
 * input operator references and a condition expression. An imports map from field to expression is
 * paired with a separate FieldValue list. The rest are two enums, constraint and join type, each
 * with a raw-number form, and five boolean flags.
 */
package com.vallalor.minerva.lqprotobuf;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;
import java.util.Map;

public interface LogicalOpJoinOrBuilder extends
    // @@protoc_insertion_point(interface_extends:minerva.LogicalOpJoin)
    MessageOrBuilder {

  int getLeftInputOp();

  int getRightInputOp();

  int getConditionExp();

  int getImportsFieldToExpCount();

  boolean containsImportsFieldToExp(
      int key);
  /**
   * Use {@link #getImportsFieldToExpMap()} instead.
   */
  @Deprecated
  Map<Integer, Integer>
  getImportsFieldToExp();

  Map<Integer, Integer>
  getImportsFieldToExpMap();

  int getImportsFieldToExpOrDefault(
      int key,
      int defaultValue);

  int getImportsFieldToExpOrThrow(
      int key);

  List<FieldValue>
  getImportsFieldToExpFList();

  FieldValue getImportsFieldToExpF(int index);

  int getImportsFieldToExpFCount();

  List<? extends FieldValueOrBuilder>
  getImportsFieldToExpFOrBuilderList();

  FieldValueOrBuilder getImportsFieldToExpFOrBuilder(
      int index);

  /**
   * @return The enum numeric value on the wire for constraint.
   */
  int getConstraintValue();

  /**
   * Returns the typed form of the number that getConstraintValue reports; the raw int form is the
   * one to use when the exact wire number matters.
   */
  LogicalOpJoin.JoinConstraint getConstraint();

  /**
   * @return The enum numeric value on the wire for joinType.
   */
  int getJoinTypeValue();

  /**
   * Pairs with getJoinTypeValue in the same way that getConstraint pairs with getConstraintValue.
   */
  LogicalOpJoin.JoinType getJoinType();

  boolean getUseEqualToComparison();

  boolean getIsLookup();

  boolean getAssumeReferentialIntegrity();

  boolean getArbitraryCondition();

  boolean getLateral();
}
