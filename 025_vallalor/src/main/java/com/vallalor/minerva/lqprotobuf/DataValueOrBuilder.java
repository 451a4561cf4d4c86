/*
 * Read-only view of a data value, shared by the message and its builder. Each kind of content has
 * a has method that tells whether it is present and a getter that reads it, and getContentCase
 * reports which content is set.
 */
package com.vallalor.minerva.lqprotobuf;

public interface DataValueOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  boolean hasValueBool();
  boolean getValueBool();

  boolean hasValueDatetime();
  long getValueDatetime();

  boolean hasValueDate();
  long getValueDate();

  boolean hasValueInteger();
  long getValueInteger();

  boolean hasValueReal();
  com.vallalor.minerva.lqprotobuf.DataValue.Real getValueReal();
  /**
   * The OrBuilder accessors read the nested value without requiring a built message.
   */
  com.vallalor.minerva.lqprotobuf.DataValue.RealOrBuilder getValueRealOrBuilder();

  boolean hasValueString();
  com.vallalor.minerva.lqprotobuf.DataValue.String getValueString();
  com.vallalor.minerva.lqprotobuf.DataValue.StringOrBuilder getValueStringOrBuilder();

  boolean hasValueSpatial();
  int getValueSpatial();

  boolean hasValueTuple();
  Tuple getValueTuple();
  TupleOrBuilder getValueTupleOrBuilder();

  /**
   * Raw forms, a plain double and an int, sit alongside the nested Real and String messages above.
   */
  boolean hasValueRealRaw();
  double getValueRealRaw();

  boolean hasValueStringRaw();
  int getValueStringRaw();

  /**
   * Nulls are contents of their own, with one flag per type plus an untyped one, rather than the
   * absence of a value.
   */
  boolean hasNullUntyped();
  boolean getNullUntyped();

  boolean hasNullBool();
  boolean getNullBool();

  boolean hasNullDatetime();
  boolean getNullDatetime();

  boolean hasNullDate();
  boolean getNullDate();

  boolean hasNullInteger();
  boolean getNullInteger();

  boolean hasNullReal();
  boolean getNullReal();

  boolean hasNullString();
  boolean getNullString();

  boolean hasNullSpatial();
  boolean getNullSpatial();

  public com.vallalor.minerva.lqprotobuf.DataValue.ContentCase getContentCase();
}
