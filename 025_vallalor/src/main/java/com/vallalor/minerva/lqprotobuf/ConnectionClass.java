/*
 * Maps the connection-class numbers carried in protobuf data to Java constants and back. The
 * private constructor stores each constant's number, and getNumber returns it; forNumber, the
 * deprecated valueOf(int) and the shared value map go from a number to a constant. Descriptor
 * lookups go through Minerva's file descriptor, indexing by ordinal or by descriptor index into
 * the cached VALUES array, so the declared order of the constants must match the descriptor's
 * value order. UNRECOGNIZED has no usable number or descriptor, and both getters reject it.
 */
package com.vallalor.minerva.lqprotobuf;

/**
 * Numbers run from 0 to 32 with no gaps, in declaration order, so for every constant but
 * UNRECOGNIZED the ordinal equals the number; for example, CONNECTION_CLASS_POSTGRES has ordinal
 * 22 and number 22.
 */
public enum ConnectionClass
    implements com.google.protobuf.ProtocolMessageEnum {
  /**
   * <code>CONNECTION_CLASS_UNHANDLED = 0;</code>
   */
  CONNECTION_CLASS_UNHANDLED(0),
  /**
   * <code>CONNECTION_CLASS_ATHENA = 1;</code>
   */
  CONNECTION_CLASS_ATHENA(1),
  /**
   * <code>CONNECTION_CLASS_AURORA = 2;</code>
   */
  CONNECTION_CLASS_AURORA(2),
  /**
   * <code>CONNECTION_CLASS_AZURE_SQLDB = 3;</code>
   */
  CONNECTION_CLASS_AZURE_SQLDB(3),
  /**
   * <code>CONNECTION_CLASS_BIGQUERY = 4;</code>
   */
  CONNECTION_CLASS_BIGQUERY(4),
  /**
   * <code>CONNECTION_CLASS_BOX_EXCEL = 5;</code>
   */
  CONNECTION_CLASS_BOX_EXCEL(5),
  /**
   * <code>CONNECTION_CLASS_DATABRICKS = 6;</code>
   */
  CONNECTION_CLASS_DATABRICKS(6),
  /**
   * <code>CONNECTION_CLASS_DB2 = 7;</code>
   */
  CONNECTION_CLASS_DB2(7),
  /**
   * <code>CONNECTION_CLASS_DROPBOX_EXCEL = 8;</code>
   */
  CONNECTION_CLASS_DROPBOX_EXCEL(8),
  /**
   * <code>CONNECTION_CLASS_DROPBOX_TEXTSCAN = 9;</code>
   */
  CONNECTION_CLASS_DROPBOX_TEXTSCAN(9),
  /**
   * <code>CONNECTION_CLASS_EXCEL_DIRECT = 10;</code>
   */
  CONNECTION_CLASS_EXCEL_DIRECT(10),
  /**
   * <code>CONNECTION_CLASS_GOOGLE_EXCEL = 11;</code>
   */
  CONNECTION_CLASS_GOOGLE_EXCEL(11),
  /**
   * <code>CONNECTION_CLASS_GOOGLEBIGQUERY = 12;</code>
   */
  CONNECTION_CLASS_GOOGLEBIGQUERY(12),
  /**
   * <code>CONNECTION_CLASS_GOOGLEDRIVE_TEXTSCAN = 13;</code>
   */
  CONNECTION_CLASS_GOOGLEDRIVE_TEXTSCAN(13),
  /**
   * <code>CONNECTION_CLASS_GOOGLESHEETS = 14;</code>
   */
  CONNECTION_CLASS_GOOGLESHEETS(14),
  /**
   * <code>CONNECTION_CLASS_HADOOPHIVE = 15;</code>
   */
  CONNECTION_CLASS_HADOOPHIVE(15),
  /**
   * <code>CONNECTION_CLASS_HYPER = 16;</code>
   */
  CONNECTION_CLASS_HYPER(16),
  /**
   * <code>CONNECTION_CLASS_MARIADB = 17;</code>
   */
  CONNECTION_CLASS_MARIADB(17),
  /**
   * <code>CONNECTION_CLASS_MYSQL = 18;</code>
   */
  CONNECTION_CLASS_MYSQL(18),
  /**
   * <code>CONNECTION_CLASS_ONEDRIVE_EXCEL = 19;</code>
   */
  CONNECTION_CLASS_ONEDRIVE_EXCEL(19),
  /**
   * <code>CONNECTION_CLASS_ONEDRIVE_TEXTSCAN = 20;</code>
   */
  CONNECTION_CLASS_ONEDRIVE_TEXTSCAN(20),
  /**
   * <code>CONNECTION_CLASS_ORACLE = 21;</code>
   */
  CONNECTION_CLASS_ORACLE(21),
  /**
   * <code>CONNECTION_CLASS_POSTGRES = 22;</code>
   */
  CONNECTION_CLASS_POSTGRES(22),
  /**
   * <code>CONNECTION_CLASS_PRESTO = 23;</code>
   */
  CONNECTION_CLASS_PRESTO(23),
  /**
   * <code>CONNECTION_CLASS_REDSHIFT = 24;</code>
   */
  CONNECTION_CLASS_REDSHIFT(24),
  /**
   * <code>CONNECTION_CLASS_SALESFORCE = 25;</code>
   */
  CONNECTION_CLASS_SALESFORCE(25),
  /**
   * <code>CONNECTION_CLASS_SAPHANA = 26;</code>
   */
  CONNECTION_CLASS_SAPHANA(26),
  /**
   * <code>CONNECTION_CLASS_SNOWFLAKE = 27;</code>
   */
  CONNECTION_CLASS_SNOWFLAKE(27),
  /**
   * <code>CONNECTION_CLASS_SPARK = 28;</code>
   */
  CONNECTION_CLASS_SPARK(28),
  /**
   * <code>CONNECTION_CLASS_SQLPROXY = 29;</code>
   */
  CONNECTION_CLASS_SQLPROXY(29),
  /**
   * <code>CONNECTION_CLASS_SQLSERVER = 30;</code>
   */
  CONNECTION_CLASS_SQLSERVER(30),
  /**
   * <code>CONNECTION_CLASS_TEXTSCAN = 31;</code>
   */
  CONNECTION_CLASS_TEXTSCAN(31),
  /**
   * <code>CONNECTION_CLASS_VERTICA = 32;</code>
   */
  CONNECTION_CLASS_VERTICA(32),
  /**
   * Declared last so that it does not shift the ordinals of the numbered constants; its -1 is
   * never handed out, and forNumber(-1) returns null rather than this constant.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>CONNECTION_CLASS_UNHANDLED = 0;</code>
   */
  public static final int CONNECTION_CLASS_UNHANDLED_VALUE = 0;
  /**
   * <code>CONNECTION_CLASS_ATHENA = 1;</code>
   */
  public static final int CONNECTION_CLASS_ATHENA_VALUE = 1;
  /**
   * <code>CONNECTION_CLASS_AURORA = 2;</code>
   */
  public static final int CONNECTION_CLASS_AURORA_VALUE = 2;
  /**
   * <code>CONNECTION_CLASS_AZURE_SQLDB = 3;</code>
   */
  public static final int CONNECTION_CLASS_AZURE_SQLDB_VALUE = 3;
  /**
   * <code>CONNECTION_CLASS_BIGQUERY = 4;</code>
   */
  public static final int CONNECTION_CLASS_BIGQUERY_VALUE = 4;
  /**
   * <code>CONNECTION_CLASS_BOX_EXCEL = 5;</code>
   */
  public static final int CONNECTION_CLASS_BOX_EXCEL_VALUE = 5;
  /**
   * <code>CONNECTION_CLASS_DATABRICKS = 6;</code>
   */
  public static final int CONNECTION_CLASS_DATABRICKS_VALUE = 6;
  /**
   * <code>CONNECTION_CLASS_DB2 = 7;</code>
   */
  public static final int CONNECTION_CLASS_DB2_VALUE = 7;
  /**
   * <code>CONNECTION_CLASS_DROPBOX_EXCEL = 8;</code>
   */
  public static final int CONNECTION_CLASS_DROPBOX_EXCEL_VALUE = 8;
  /**
   * <code>CONNECTION_CLASS_DROPBOX_TEXTSCAN = 9;</code>
   */
  public static final int CONNECTION_CLASS_DROPBOX_TEXTSCAN_VALUE = 9;
  /**
   * <code>CONNECTION_CLASS_EXCEL_DIRECT = 10;</code>
   */
  public static final int CONNECTION_CLASS_EXCEL_DIRECT_VALUE = 10;
  /**
   * <code>CONNECTION_CLASS_GOOGLE_EXCEL = 11;</code>
   */
  public static final int CONNECTION_CLASS_GOOGLE_EXCEL_VALUE = 11;
  /**
   * <code>CONNECTION_CLASS_GOOGLEBIGQUERY = 12;</code>
   */
  public static final int CONNECTION_CLASS_GOOGLEBIGQUERY_VALUE = 12;
  /**
   * <code>CONNECTION_CLASS_GOOGLEDRIVE_TEXTSCAN = 13;</code>
   */
  public static final int CONNECTION_CLASS_GOOGLEDRIVE_TEXTSCAN_VALUE = 13;
  /**
   * <code>CONNECTION_CLASS_GOOGLESHEETS = 14;</code>
   */
  public static final int CONNECTION_CLASS_GOOGLESHEETS_VALUE = 14;
  /**
   * <code>CONNECTION_CLASS_HADOOPHIVE = 15;</code>
   */
  public static final int CONNECTION_CLASS_HADOOPHIVE_VALUE = 15;
  /**
   * <code>CONNECTION_CLASS_HYPER = 16;</code>
   */
  public static final int CONNECTION_CLASS_HYPER_VALUE = 16;
  /**
   * <code>CONNECTION_CLASS_MARIADB = 17;</code>
   */
  public static final int CONNECTION_CLASS_MARIADB_VALUE = 17;
  /**
   * <code>CONNECTION_CLASS_MYSQL = 18;</code>
   */
  public static final int CONNECTION_CLASS_MYSQL_VALUE = 18;
  /**
   * <code>CONNECTION_CLASS_ONEDRIVE_EXCEL = 19;</code>
   */
  public static final int CONNECTION_CLASS_ONEDRIVE_EXCEL_VALUE = 19;
  /**
   * <code>CONNECTION_CLASS_ONEDRIVE_TEXTSCAN = 20;</code>
   */
  public static final int CONNECTION_CLASS_ONEDRIVE_TEXTSCAN_VALUE = 20;
  /**
   * <code>CONNECTION_CLASS_ORACLE = 21;</code>
   */
  public static final int CONNECTION_CLASS_ORACLE_VALUE = 21;
  /**
   * <code>CONNECTION_CLASS_POSTGRES = 22;</code>
   */
  public static final int CONNECTION_CLASS_POSTGRES_VALUE = 22;
  /**
   * <code>CONNECTION_CLASS_PRESTO = 23;</code>
   */
  public static final int CONNECTION_CLASS_PRESTO_VALUE = 23;
  /**
   * <code>CONNECTION_CLASS_REDSHIFT = 24;</code>
   */
  public static final int CONNECTION_CLASS_REDSHIFT_VALUE = 24;
  /**
   * <code>CONNECTION_CLASS_SALESFORCE = 25;</code>
   */
  public static final int CONNECTION_CLASS_SALESFORCE_VALUE = 25;
  /**
   * <code>CONNECTION_CLASS_SAPHANA = 26;</code>
   */
  public static final int CONNECTION_CLASS_SAPHANA_VALUE = 26;
  /**
   * <code>CONNECTION_CLASS_SNOWFLAKE = 27;</code>
   */
  public static final int CONNECTION_CLASS_SNOWFLAKE_VALUE = 27;
  /**
   * <code>CONNECTION_CLASS_SPARK = 28;</code>
   */
  public static final int CONNECTION_CLASS_SPARK_VALUE = 28;
  /**
   * <code>CONNECTION_CLASS_SQLPROXY = 29;</code>
   */
  public static final int CONNECTION_CLASS_SQLPROXY_VALUE = 29;
  /**
   * <code>CONNECTION_CLASS_SQLSERVER = 30;</code>
   */
  public static final int CONNECTION_CLASS_SQLSERVER_VALUE = 30;
  /**
   * <code>CONNECTION_CLASS_TEXTSCAN = 31;</code>
   */
  public static final int CONNECTION_CLASS_TEXTSCAN_VALUE = 31;
  /**
   * <code>CONNECTION_CLASS_VERTICA = 32;</code>
   */
  public static final int CONNECTION_CLASS_VERTICA_VALUE = 32;


  /**
   * Returns the number passed to the constructor for this constant, which is the value used for it
   * in protobuf data.
   */
  public final int getNumber() {
    // UNRECOGNIZED's -1 is not a legal number for this enum, so the method throws instead of
    // returning it.
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    return value;
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @Deprecated
  public static ConnectionClass valueOf(int value) {
    // Delegates to forNumber, so unknown numbers give null here as well.
    return forNumber(value);
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   */
  public static ConnectionClass forNumber(int value) {
    // Each case returns the constant declared with that number; for example, forNumber(18) returns
    // CONNECTION_CLASS_MYSQL, and a new constant needs a matching case and *_VALUE field.
    switch (value) {
      case 0: return CONNECTION_CLASS_UNHANDLED;
      case 1: return CONNECTION_CLASS_ATHENA;
      case 2: return CONNECTION_CLASS_AURORA;
      case 3: return CONNECTION_CLASS_AZURE_SQLDB;
      case 4: return CONNECTION_CLASS_BIGQUERY;
      case 5: return CONNECTION_CLASS_BOX_EXCEL;
      case 6: return CONNECTION_CLASS_DATABRICKS;
      case 7: return CONNECTION_CLASS_DB2;
      case 8: return CONNECTION_CLASS_DROPBOX_EXCEL;
      case 9: return CONNECTION_CLASS_DROPBOX_TEXTSCAN;
      case 10: return CONNECTION_CLASS_EXCEL_DIRECT;
      case 11: return CONNECTION_CLASS_GOOGLE_EXCEL;
      case 12: return CONNECTION_CLASS_GOOGLEBIGQUERY;
      case 13: return CONNECTION_CLASS_GOOGLEDRIVE_TEXTSCAN;
      case 14: return CONNECTION_CLASS_GOOGLESHEETS;
      case 15: return CONNECTION_CLASS_HADOOPHIVE;
      case 16: return CONNECTION_CLASS_HYPER;
      case 17: return CONNECTION_CLASS_MARIADB;
      case 18: return CONNECTION_CLASS_MYSQL;
      case 19: return CONNECTION_CLASS_ONEDRIVE_EXCEL;
      case 20: return CONNECTION_CLASS_ONEDRIVE_TEXTSCAN;
      case 21: return CONNECTION_CLASS_ORACLE;
      case 22: return CONNECTION_CLASS_POSTGRES;
      case 23: return CONNECTION_CLASS_PRESTO;
      case 24: return CONNECTION_CLASS_REDSHIFT;
      case 25: return CONNECTION_CLASS_SALESFORCE;
      case 26: return CONNECTION_CLASS_SAPHANA;
      case 27: return CONNECTION_CLASS_SNOWFLAKE;
      case 28: return CONNECTION_CLASS_SPARK;
      case 29: return CONNECTION_CLASS_SQLPROXY;
      case 30: return CONNECTION_CLASS_SQLSERVER;
      case 31: return CONNECTION_CLASS_TEXTSCAN;
      case 32: return CONNECTION_CLASS_VERTICA;
      // Any other number, including -1 and 33, yields null rather than UNRECOGNIZED, so callers
      // must check for null.
      default: return null;
    }
  }

  /**
   * Hands out the single shared map through which protobuf code turns numbers into constants.
   */
  public static com.google.protobuf.Internal.EnumLiteMap<ConnectionClass>
      internalGetValueMap() {
    return internalValueMap;
  }
  /**
   * One stateless instance whose findValueByNumber delegates to forNumber, so it also returns null
   * for unknown numbers.
   */
  private static final com.google.protobuf.Internal.EnumLiteMap<
      ConnectionClass> internalValueMap =
        new com.google.protobuf.Internal.EnumLiteMap<ConnectionClass>() {
          public ConnectionClass findValueByNumber(int number) {
            return ConnectionClass.forNumber(number);
          }
        };

  public final com.google.protobuf.Descriptors.EnumValueDescriptor
      getValueDescriptor() {
    // UNRECOGNIZED is rejected first because it stands for no declared value and must not be
    // looked up by ordinal.
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalStateException(
          "Can't get the descriptor of an unrecognized enum value.");
    }
    // Relies on ordinal order matching the descriptor order: CONNECTION_CLASS_ORACLE has ordinal
    // 21 and reads entry 21, so reordering the constants would return another value's descriptor.
    return getDescriptor().getValues().get(ordinal());
  }
  public final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  public static final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptor() {
    // Index 0 takes the first enum type declared in Minerva's descriptor, so declaring another
    // enum ahead of this one there would return the wrong type.
    return Minerva.getDescriptor().getEnumTypes().get(0);
  }

  /**
   * Cached once because values() builds a new array on every call; valueOf(desc) indexes into this
   * copy.
   */
  private static final ConnectionClass[] VALUES = values();

  public static ConnectionClass valueOf(
      com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
    // Compares by identity, so a descriptor belonging to any other enum type is rejected even if
    // its values look alike.
    if (desc.getType() != getDescriptor()) {
      throw new java.lang.IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // A descriptor index of -1 is treated as a value this enum does not declare, and it yields
    // UNRECOGNIZED.
    if (desc.getIndex() == -1) {
      return UNRECOGNIZED;
    }
    // The descriptor index equals the ordinal, so index 4 returns CONNECTION_CLASS_BIGQUERY.
    return VALUES[desc.getIndex()];
  }

  /**
   * Set once per constant when it is declared; UNRECOGNIZED is the only constant holding -1.
   */
  private final int value;

  private ConnectionClass(int value) {
    this.value = value;
  }
}
