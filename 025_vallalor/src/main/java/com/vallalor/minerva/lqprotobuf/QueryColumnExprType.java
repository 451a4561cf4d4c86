/*
 * Maps the integer codes 0 to 17 of a protobuf enum to Java constants, with UNRECOGNIZED standing
 * for any code read off the wire that matches none of them. forNumber is the single lookup from
 * code to constant; the deprecated valueOf(int) and the runtime's internalValueMap both call it.
 * The descriptor methods tie each constant to its entry in the Minerva file descriptor by
 * position, so constant order and descriptor order must stay the same.
 */
package com.vallalor.minerva.lqprotobuf;

public enum QueryColumnExprType
    implements com.google.protobuf.ProtocolMessageEnum {
  /**
   * <code>EXPRESSION_TYPE_UNSPECIFIED = 0;</code>
   */
  EXPRESSION_TYPE_UNSPECIFIED(0),
  /**
   * <code>EXPRESSION_TYPE_NONE = 1;</code>
   */
  EXPRESSION_TYPE_NONE(1),
  /**
   * <code>EXPRESSION_TYPE_BOOL = 2;</code>
   */
  EXPRESSION_TYPE_BOOL(2),
  /**
   * <code>EXPRESSION_TYPE_REAL = 3;</code>
   */
  EXPRESSION_TYPE_REAL(3),
  /**
   * <code>EXPRESSION_TYPE_INT = 4;</code>
   */
  EXPRESSION_TYPE_INT(4),
  /**
   * <code>EXPRESSION_TYPE_STR = 5;</code>
   */
  EXPRESSION_TYPE_STR(5),
  /**
   * <code>EXPRESSION_TYPE_DATETIME = 6;</code>
   */
  EXPRESSION_TYPE_DATETIME(6),
  /**
   * <code>EXPRESSION_TYPE_DATE = 7;</code>
   */
  EXPRESSION_TYPE_DATE(7),
  /**
   * <code>EXPRESSION_TYPE_LOCALSTR = 8;</code>
   */
  EXPRESSION_TYPE_LOCALSTR(8),
  /**
   * <code>EXPRESSION_TYPE_NULL = 9;</code>
   */
  EXPRESSION_TYPE_NULL(9),
  /**
   * <code>EXPRESSION_TYPE_ERROR = 10;</code>
   */
  EXPRESSION_TYPE_ERROR(10),
  /**
   * <code>EXPRESSION_TYPE_ANY = 11;</code>
   */
  EXPRESSION_TYPE_ANY(11),
  /**
   * <code>EXPRESSION_TYPE_BIN = 12;</code>
   */
  EXPRESSION_TYPE_BIN(12),
  /**
   * <code>EXPRESSION_TYPE_TUPLE = 13;</code>
   */
  EXPRESSION_TYPE_TUPLE(13),
  /**
   * <code>EXPRESSION_TYPE_LOCALREAL = 14;</code>
   */
  EXPRESSION_TYPE_LOCALREAL(14),
  /**
   * <code>EXPRESSION_TYPE_LOCALINT = 15;</code>
   */
  EXPRESSION_TYPE_LOCALINT(15),
  /**
   * <code>EXPRESSION_TYPE_SPATIAL = 16;</code>
   */
  EXPRESSION_TYPE_SPATIAL(16),
  /**
   * <code>EXPRESSION_TYPE_TABLE = 17;</code>
   */
  EXPRESSION_TYPE_TABLE(17),
  /**
   * Holds -1, which is outside 0 to 17 and so never clashes with a real code; getNumber and
   * getValueDescriptor refuse it.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>EXPRESSION_TYPE_UNSPECIFIED = 0;</code>
   */
  public static final int EXPRESSION_TYPE_UNSPECIFIED_VALUE = 0;
  /**
   * <code>EXPRESSION_TYPE_NONE = 1;</code>
   */
  public static final int EXPRESSION_TYPE_NONE_VALUE = 1;
  /**
   * <code>EXPRESSION_TYPE_BOOL = 2;</code>
   */
  public static final int EXPRESSION_TYPE_BOOL_VALUE = 2;
  /**
   * <code>EXPRESSION_TYPE_REAL = 3;</code>
   */
  public static final int EXPRESSION_TYPE_REAL_VALUE = 3;
  /**
   * <code>EXPRESSION_TYPE_INT = 4;</code>
   */
  public static final int EXPRESSION_TYPE_INT_VALUE = 4;
  /**
   * <code>EXPRESSION_TYPE_STR = 5;</code>
   */
  public static final int EXPRESSION_TYPE_STR_VALUE = 5;
  /**
   * <code>EXPRESSION_TYPE_DATETIME = 6;</code>
   */
  public static final int EXPRESSION_TYPE_DATETIME_VALUE = 6;
  /**
   * <code>EXPRESSION_TYPE_DATE = 7;</code>
   */
  public static final int EXPRESSION_TYPE_DATE_VALUE = 7;
  /**
   * <code>EXPRESSION_TYPE_LOCALSTR = 8;</code>
   */
  public static final int EXPRESSION_TYPE_LOCALSTR_VALUE = 8;
  /**
   * <code>EXPRESSION_TYPE_NULL = 9;</code>
   */
  public static final int EXPRESSION_TYPE_NULL_VALUE = 9;
  /**
   * <code>EXPRESSION_TYPE_ERROR = 10;</code>
   */
  public static final int EXPRESSION_TYPE_ERROR_VALUE = 10;
  /**
   * <code>EXPRESSION_TYPE_ANY = 11;</code>
   */
  public static final int EXPRESSION_TYPE_ANY_VALUE = 11;
  /**
   * <code>EXPRESSION_TYPE_BIN = 12;</code>
   */
  public static final int EXPRESSION_TYPE_BIN_VALUE = 12;
  /**
   * <code>EXPRESSION_TYPE_TUPLE = 13;</code>
   */
  public static final int EXPRESSION_TYPE_TUPLE_VALUE = 13;
  /**
   * <code>EXPRESSION_TYPE_LOCALREAL = 14;</code>
   */
  public static final int EXPRESSION_TYPE_LOCALREAL_VALUE = 14;
  /**
   * <code>EXPRESSION_TYPE_LOCALINT = 15;</code>
   */
  public static final int EXPRESSION_TYPE_LOCALINT_VALUE = 15;
  /**
   * <code>EXPRESSION_TYPE_SPATIAL = 16;</code>
   */
  public static final int EXPRESSION_TYPE_SPATIAL_VALUE = 16;
  /**
   * <code>EXPRESSION_TYPE_TABLE = 17;</code>
   */
  public static final int EXPRESSION_TYPE_TABLE_VALUE = 17;


  /**
   * Returns the code stored by the constructor; UNRECOGNIZED throws instead, so its -1 is never
   * written out as a real code.
   */
  public final int getNumber() {
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    return value;
  }

  /**
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @java.lang.Deprecated
  public static QueryColumnExprType valueOf(int value) {
    // Delegates so the old and new lookups cannot disagree; it also returns null for unknown
    // codes.
    return forNumber(value);
  }

  /**
   * Example: 5 gives EXPRESSION_TYPE_STR, while 18 or -1 fall to default and give null, not
   * UNRECOGNIZED, so callers must check for null.
   */
  public static QueryColumnExprType forNumber(int value) {
    switch (value) {
      case 0: return EXPRESSION_TYPE_UNSPECIFIED;
      case 1: return EXPRESSION_TYPE_NONE;
      case 2: return EXPRESSION_TYPE_BOOL;
      case 3: return EXPRESSION_TYPE_REAL;
      case 4: return EXPRESSION_TYPE_INT;
      case 5: return EXPRESSION_TYPE_STR;
      case 6: return EXPRESSION_TYPE_DATETIME;
      case 7: return EXPRESSION_TYPE_DATE;
      case 8: return EXPRESSION_TYPE_LOCALSTR;
      case 9: return EXPRESSION_TYPE_NULL;
      case 10: return EXPRESSION_TYPE_ERROR;
      case 11: return EXPRESSION_TYPE_ANY;
      case 12: return EXPRESSION_TYPE_BIN;
      case 13: return EXPRESSION_TYPE_TUPLE;
      case 14: return EXPRESSION_TYPE_LOCALREAL;
      case 15: return EXPRESSION_TYPE_LOCALINT;
      case 16: return EXPRESSION_TYPE_SPATIAL;
      case 17: return EXPRESSION_TYPE_TABLE;
      default: return null;
    }
  }

  public static com.google.protobuf.Internal.EnumLiteMap<QueryColumnExprType>
      internalGetValueMap() {
    return internalValueMap;
  }
  /**
   * Lookup object the protobuf runtime uses to turn parsed numbers into constants; it adds no
   * logic of its own and yields null for unknown numbers, exactly as forNumber does.
   */
  private static final com.google.protobuf.Internal.EnumLiteMap<
      QueryColumnExprType> internalValueMap =
        new com.google.protobuf.Internal.EnumLiteMap<QueryColumnExprType>() {
          public QueryColumnExprType findValueByNumber(int number) {
            return QueryColumnExprType.forNumber(number);
          }
        };

  public final com.google.protobuf.Descriptors.EnumValueDescriptor
      getValueDescriptor() {
    // UNRECOGNIZED has the last ordinal and no matching descriptor entry, so it is rejected before
    // indexing.
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalStateException(
          "Can't get the descriptor of an unrecognized enum value.");
    }
    // Uses the ordinal as an index into the descriptor's values. For example, EXPRESSION_TYPE_BOOL
    // has ordinal 2 and gets values().get(2). This holds only while constants are declared in
    // descriptor order.
    return getDescriptor().getValues().get(ordinal());
  }
  public final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  public static final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptor() {
    // Takes entry 3 of the enum types listed in the Minerva file descriptor; reordering the enums
    // there would make this return another type.
    return com.vallalor.minerva.lqprotobuf.Minerva.getDescriptor().getEnumTypes().get(3);
  }

  /**
   * Cached once, because values() builds a new array on every call.
   */
  private static final QueryColumnExprType[] VALUES = values();

  public static QueryColumnExprType valueOf(
      com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
    // Compares by identity, so a descriptor from another enum is refused even if it has a value at
    // the same index.
    if (desc.getType() != getDescriptor()) {
      throw new java.lang.IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // An index of -1 maps to UNRECOGNIZED; any other index goes straight into VALUES under the
    // same order rule as getValueDescriptor.
    if (desc.getIndex() == -1) {
      return UNRECOGNIZED;
    }
    return VALUES[desc.getIndex()];
  }

  private final int value;

  private QueryColumnExprType(int value) {
    this.value = value;
  }
}
