/*
 * Declares the read methods for a limit step. It has an input operator reference, an ordered
 * OrderBy list and a float top count whose units enum is taken from LogicalOpTopN, plus an int
 * offset.
 */
package com.vallalor.minerva.lqprotobuf;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface LogicalOpLimitOrBuilder extends
    // @@protoc_insertion_point(interface_extends:minerva.LogicalOpLimit)
    MessageOrBuilder {

  int getInputOp();

  List<OrderBy>
  getOrderBysList();

  OrderBy getOrderBys(int index);

  int getOrderBysCount();

  List<? extends OrderByOrBuilder>
  getOrderBysOrBuilderList();

  OrderByOrBuilder getOrderBysOrBuilder(
      int index);

  float getTopCount();

  /**
   * @return The enum numeric value on the wire for topUnits.
   */
  int getTopUnitsValue();

  LogicalOpTopN.SortUnits getTopUnits();

  int getOffset();
}
