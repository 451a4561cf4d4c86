/*
 * Jackson stores a minimal class name in a sourceInfoType property so implementations deserialize
 * polymorphically.
 */
package com.vallalor.loom.lang.api.types;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
  use = JsonTypeInfo.Id.MINIMAL_CLASS,
  include = JsonTypeInfo.As.PROPERTY,
  property = "sourceInfoType"
)
public interface SourceInfo {

  String getNodeId();

  String getDescription();
}
