/*
 * Maps the integer numbers of a Protocol Buffers enum to Java constants and back, and ties each
 * constant to its entry in the enum descriptor held by AuthorizableTypeOuterClass. forNumber is
 * the one switch that turns a number into a constant, and both valueOf(int) and the lite value map
 * delegate to it, so an unknown number yields null rather than UNRECOGNIZED. UNRECOGNIZED carries
 * -1 and is refused by getNumber and getValueDescriptor. Descriptor lookups use ordinal() and the
 * descriptor index interchangeably, so the constants must stay declared in the same order as the
 * descriptor's values.
 */
package com.vallalor.authorization.v1;

/**
 * Protobuf enum {@code tableau.authorization.v1.AuthorizableType}
 */
public enum AuthorizableType
    implements com.google.protobuf.ProtocolMessageEnum {
  /**
   * <code>WORKBOOK = 0;</code>
   */
  WORKBOOK(0),
  /**
   * <code>VIEW = 1;</code>
   */
  VIEW(1),
  /**
   * <code>DATASOURCE = 2;</code>
   */
  DATASOURCE(2),
  /**
   * <code>PROJECT = 3;</code>
   */
  PROJECT(3),
  /**
   * <code>METRIC = 4;</code>
   */
  METRIC(4),
  /**
   * <code>FLOW = 5;</code>
   */
  FLOW(5),
  /**
   * <code>DATABASE = 6;</code>
   */
  DATABASE(6),
  /**
   * <code>TABLE = 7;</code>
   */
  TABLE(7),
  /**
   * <code>DATAROLE = 8;</code>
   */
  DATAROLE(8),
  /**
   * <code>PUBLISHED_CONNECTION = 9 [deprecated = true];</code>
   */
  @java.lang.Deprecated PUBLISHED_CONNECTION(9),
  /**
   * <code>COLUMN = 10;</code>
   */
  COLUMN(10),
  /**
   * <code>COLLECTION = 11;</code>
   */
  COLLECTION(11),
  /**
   * <code>PUBLISHED_CONNECTION_TABLE = 12 [deprecated = true];</code>
   */
  @java.lang.Deprecated PUBLISHED_CONNECTION_TABLE(12),
  /**
   * <code>PUBLISHEDCONNECTION = 13 [deprecated = true];</code>
   */
  @java.lang.Deprecated PUBLISHEDCONNECTION(13),
  /**
   * <code>PUBLISHEDCONNECTIONTABLE = 14 [deprecated = true];</code>
   */
  @java.lang.Deprecated PUBLISHEDCONNECTIONTABLE(14),
  /**
   * <code>PERSONALSPACE = 15;</code>
   */
  PERSONALSPACE(15),
  /**
   * <code>LENS = 16;</code>
   */
  LENS(16),
  /**
   * <code>FLOW_DRAFT = 17;</code>
   */
  FLOW_DRAFT(17),
  /**
   * <code>PREDICTIVEMODEL = 18;</code>
   */
  PREDICTIVEMODEL(18),
  /**
   * <code>VIRTUALCONNECTION = 19;</code>
   */
  VIRTUALCONNECTION(19),
  /**
   * <code>VIRTUALCONNECTIONTABLE = 20;</code>
   */
  VIRTUALCONNECTIONTABLE(20),
  /**
   * <code>SIMULATION = 21;</code>
   */
  SIMULATION(21),
  /**
   * Declared after the 22 numbered constants so that their ordinals 0 to 21 keep lining up with
   * the descriptor's value indexes; this constant has no descriptor entry of its own.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>WORKBOOK = 0;</code>
   */
  public static final int WORKBOOK_VALUE = 0;
  /**
   * <code>VIEW = 1;</code>
   */
  public static final int VIEW_VALUE = 1;
  /**
   * <code>DATASOURCE = 2;</code>
   */
  public static final int DATASOURCE_VALUE = 2;
  /**
   * <code>PROJECT = 3;</code>
   */
  public static final int PROJECT_VALUE = 3;
  /**
   * <code>METRIC = 4;</code>
   */
  public static final int METRIC_VALUE = 4;
  /**
   * <code>FLOW = 5;</code>
   */
  public static final int FLOW_VALUE = 5;
  /**
   * <code>DATABASE = 6;</code>
   */
  public static final int DATABASE_VALUE = 6;
  /**
   * <code>TABLE = 7;</code>
   */
  public static final int TABLE_VALUE = 7;
  /**
   * <code>DATAROLE = 8;</code>
   */
  public static final int DATAROLE_VALUE = 8;
  /**
   * <code>PUBLISHED_CONNECTION = 9 [deprecated = true];</code>
   */
  @java.lang.Deprecated public static final int PUBLISHED_CONNECTION_VALUE = 9;
  /**
   * <code>COLUMN = 10;</code>
   */
  public static final int COLUMN_VALUE = 10;
  /**
   * <code>COLLECTION = 11;</code>
   */
  public static final int COLLECTION_VALUE = 11;
  /**
   * <code>PUBLISHED_CONNECTION_TABLE = 12 [deprecated = true];</code>
   */
  @java.lang.Deprecated public static final int PUBLISHED_CONNECTION_TABLE_VALUE = 12;
  /**
   * <code>PUBLISHEDCONNECTION = 13 [deprecated = true];</code>
   */
  @java.lang.Deprecated public static final int PUBLISHEDCONNECTION_VALUE = 13;
  /**
   * <code>PUBLISHEDCONNECTIONTABLE = 14 [deprecated = true];</code>
   */
  @java.lang.Deprecated public static final int PUBLISHEDCONNECTIONTABLE_VALUE = 14;
  /**
   * <code>PERSONALSPACE = 15;</code>
   */
  public static final int PERSONALSPACE_VALUE = 15;
  /**
   * <code>LENS = 16;</code>
   */
  public static final int LENS_VALUE = 16;
  /**
   * <code>FLOW_DRAFT = 17;</code>
   */
  public static final int FLOW_DRAFT_VALUE = 17;
  /**
   * <code>PREDICTIVEMODEL = 18;</code>
   */
  public static final int PREDICTIVEMODEL_VALUE = 18;
  /**
   * <code>VIRTUALCONNECTION = 19;</code>
   */
  public static final int VIRTUALCONNECTION_VALUE = 19;
  /**
   * <code>VIRTUALCONNECTIONTABLE = 20;</code>
   */
  public static final int VIRTUALCONNECTIONTABLE_VALUE = 20;
  /**
   * <code>SIMULATION = 21;</code>
   */
  public static final int SIMULATION_VALUE = 21;


  /**
   * Returns the number passed to the constructor, for example 16 for LENS.
   */
  public final int getNumber() {
    // UNRECOGNIZED is rejected here so that its placeholder -1 is never handed out as if it were a
    // real enum number.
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
  public static AuthorizableType valueOf(int value) {
    // Behaves exactly like forNumber, including returning null for numbers without a constant.
    return forNumber(value);
  }

  /**
   * Looks the number up case by case; for example 16 gives LENS, while 22 or -1 fall to the
   * default branch. The deprecated numbers 9, 12, 13 and 14 still resolve to their constants.
   */
  public static AuthorizableType forNumber(int value) {
    switch (value) {
      case 0: return WORKBOOK;
      case 1: return VIEW;
      case 2: return DATASOURCE;
      case 3: return PROJECT;
      case 4: return METRIC;
      case 5: return FLOW;
      case 6: return DATABASE;
      case 7: return TABLE;
      case 8: return DATAROLE;
      case 9: return PUBLISHED_CONNECTION;
      case 10: return COLUMN;
      case 11: return COLLECTION;
      case 12: return PUBLISHED_CONNECTION_TABLE;
      case 13: return PUBLISHEDCONNECTION;
      case 14: return PUBLISHEDCONNECTIONTABLE;
      case 15: return PERSONALSPACE;
      case 16: return LENS;
      case 17: return FLOW_DRAFT;
      case 18: return PREDICTIVEMODEL;
      case 19: return VIRTUALCONNECTION;
      case 20: return VIRTUALCONNECTIONTABLE;
      case 21: return SIMULATION;
      // Callers must handle null here, because this method never returns UNRECOGNIZED.
      default: return null;
    }
  }

  /**
   * Returns the one shared map instance, so every caller resolves numbers the same way.
   */
  public static com.google.protobuf.Internal.EnumLiteMap<AuthorizableType>
      internalGetValueMap() {
    return internalValueMap;
  }
  /**
   * Delegates to forNumber, so lookups through this map give the same results as forNumber,
   * including null for unknown numbers.
   */
  private static final com.google.protobuf.Internal.EnumLiteMap<
      AuthorizableType> internalValueMap =
        new com.google.protobuf.Internal.EnumLiteMap<AuthorizableType>() {
          public AuthorizableType findValueByNumber(int number) {
            return AuthorizableType.forNumber(number);
          }
        };

  public final com.google.protobuf.Descriptors.EnumValueDescriptor
      getValueDescriptor() {
    // UNRECOGNIZED has no matching descriptor value, so this throws IllegalStateException.
    // getNumber throws IllegalArgumentException for the same constant.
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalStateException(
          "Can't get the descriptor of an unrecognized enum value.");
    }
    // Indexes the descriptor's values by ordinal. For example, LENS has ordinal 16 and picks value
    // 16, which holds only while the declaration order matches the descriptor.
    return getDescriptor().getValues().get(ordinal());
  }
  public final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  public static final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptor() {
    // Takes the first enum type of the file descriptor. The first call loads
    // AuthorizableTypeOuterClass, whose static initializer builds that descriptor.
    return com.vallalor.authorization.v1.AuthorizableTypeOuterClass.getDescriptor().getEnumTypes().get(0);
  }

  /**
   * Cached once, because values() returns a fresh copy of the array on every call.
   */
  private static final AuthorizableType[] VALUES = values();

  public static AuthorizableType valueOf(
      com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
    // Compares descriptors by identity, so a value descriptor from any other enum type is refused.
    if (desc.getType() != getDescriptor()) {
      throw new java.lang.IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // An index of -1 is mapped to UNRECOGNIZED rather than used as an array index.
    if (desc.getIndex() == -1) {
      return UNRECOGNIZED;
    }
    // The descriptor index doubles as the ordinal; for example, index 21 gives SIMULATION.
    return VALUES[desc.getIndex()];
  }

  /**
   * Holds the enum number; getNumber returns it for every constant except UNRECOGNIZED.
   */
  private final int value;

  private AuthorizableType(int value) {
    this.value = value;
  }

  // @@protoc_insertion_point(enum_scope:tableau.authorization.v1.AuthorizableType)
}
