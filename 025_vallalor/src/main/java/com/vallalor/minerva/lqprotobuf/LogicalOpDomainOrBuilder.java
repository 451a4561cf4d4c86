package com.vallalor.minerva.lqprotobuf;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read access shared by LogicalOpDomain and its Builder, so callers can read either without
 * building.
 */
public interface LogicalOpDomainOrBuilder extends
    // @@protoc_insertion_point(interface_extends:minerva.LogicalOpDomain)
    MessageOrBuilder {

  /**
   * <code>int32 input_op = 1;</code>
   * @return The inputOp.
   */
  int getInputOp();

  /**
   * <code>bool separate_domain = 2;</code>
   * @return The separateDomain.
   */
  boolean getSeparateDomain();

  /**
   * <code>bool query_dimension_quantitative_domain = 3;</code>
   * @return The queryDimensionQuantitativeDomain.
   */
  boolean getQueryDimensionQuantitativeDomain();
}
