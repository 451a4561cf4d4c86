/*
 * Declares the read methods for a message that carries one of seventeen operator kinds. Each kind
 * has a has-method, a getter returning the concrete operator message and a getter returning its
 * OrBuilder view. getContentCase reports the kind as a LogicalOp.ContentCase value. The domain
 * accessors return the LogicalOpDomain message defined alongside this interface.
 */
package com.vallalor.minerva.lqprotobuf;

import com.google.protobuf.MessageOrBuilder;

public interface LogicalOpOrBuilder extends
    // @@protoc_insertion_point(interface_extends:minerva.LogicalOp)
    MessageOrBuilder {

  boolean hasAggregate();

  LogicalOpAggregate getAggregate();

  LogicalOpAggregateOrBuilder getAggregateOrBuilder();

  boolean hasAnalytic();

  LogicalOpAnalytic getAnalytic();

  LogicalOpAnalyticOrBuilder getAnalyticOrBuilder();

  boolean hasDomain();

  LogicalOpDomain getDomain();

  LogicalOpDomainOrBuilder getDomainOrBuilder();

  boolean hasJoin();

  LogicalOpJoin getJoin();

  LogicalOpJoinOrBuilder getJoinOrBuilder();

  boolean hasOrder();

  LogicalOpOrder getOrder();

  LogicalOpOrderOrBuilder getOrderOrBuilder();

  boolean hasProject();

  LogicalOpProject getProject();

  LogicalOpProjectOrBuilder getProjectOrBuilder();

  boolean hasSelect();

  LogicalOpSelect getSelect();

  LogicalOpSelectOrBuilder getSelectOrBuilder();

  boolean hasRelation();

  LogicalOpRelation getRelation();

  LogicalOpRelationOrBuilder getRelationOrBuilder();

  boolean hasFunction();

  /**
   * Here the accessor name and the message type differ: function returns LogicalOpTableFunction.
   */
  LogicalOpTableFunction getFunction();

  LogicalOpTableFunctionOrBuilder getFunctionOrBuilder();

  boolean hasTop();

  /**
   * Likewise, top returns LogicalOpTopN, the message whose SortUnits enum LogicalOpLimit also
   * uses.
   */
  LogicalOpTopN getTop();

  LogicalOpTopNOrBuilder getTopOrBuilder();

  boolean hasTuples();

  LogicalOpTuples getTuples();

  LogicalOpTuplesOrBuilder getTuplesOrBuilder();

  boolean hasUnion();

  LogicalOpUnion getUnion();

  LogicalOpUnionOrBuilder getUnionOrBuilder();

  boolean hasColumnsToValues();

  /**
   * columnsToValues returns LogicalOpUnpivot and valuesToColumns returns LogicalOpValuestoColumns,
   * so search by type name rather than by accessor name.
   */
  LogicalOpUnpivot getColumnsToValues();

  LogicalOpUnpivotOrBuilder getColumnsToValuesOrBuilder();

  boolean hasValuesToColumns();

  LogicalOpValuestoColumns getValuesToColumns();

  LogicalOpValuestoColumnsOrBuilder getValuesToColumnsOrBuilder();

  boolean hasSet();

  LogicalOpSet getSet();

  LogicalOpSetOrBuilder getSetOrBuilder();

  boolean hasLimit();

  LogicalOpLimit getLimit();

  LogicalOpLimitOrBuilder getLimitOrBuilder();

  /**
   * The groupingSets accessors return the LogicalOpGroupingSets message, not the int list of that
   * name inside it.
   */
  boolean hasGroupingSets();

  LogicalOpGroupingSets getGroupingSets();

  LogicalOpGroupingSetsOrBuilder getGroupingSetsOrBuilder();

  LogicalOp.ContentCase getContentCase();
}
