package com.vallalor.semantics.api.contract.fieldConcept;

/** Role of a field (dimension or measure); value() is the wire name used by the REST and gRPC forms. */
public enum FieldRole {
  FIELD_ROLE_UNSPECIFIED, DIMENSION, MEASURE;

  public String value() {
    return name();
  }

  public static FieldRole fromValue(String v) {
    return valueOf(v);
  }
}
