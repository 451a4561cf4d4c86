package com.vallalor.semantics.api.contract.fieldConcept;

/** Data types a field concept can hold; value() is the wire name used by the REST and gRPC forms. */
public enum DataType {
  DATA_TYPE_UNSPECIFIED, STRING, INT, FLOAT, BOOL, DATE, DATETIME;

  public String value() {
    return name();
  }

  public static DataType fromValue(String v) {
    return valueOf(v);
  }
}
