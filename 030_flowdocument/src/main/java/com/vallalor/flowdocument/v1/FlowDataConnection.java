/*
 * Holds one data connection record as an immutable protocol buffer message: string fields for
 * identity, server, database, table, names and a keychain reference, an optional port number kept
 * in a one-of, a string-to-string attribute map, and an input/output type. Callers fill the nested
 * Builder, whose setters record each assigned field in a bit mask; buildPartial reads that mask
 * and copies only those values into a fresh message. Bytes come in through the shared PARSER,
 * which runs a Builder's tag loop and returns a partial message. Bytes go out through writeTo, and
 * getSerializedSize mirrors it field by field. String fields are stored as either String or
 * ByteString and converted lazily, caching whichever form was last asked for.
 */
package com.vallalor.flowdocument.v1;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.MapFieldReflectionAccessor;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Protobuf type {@code tableau.flowdocument.v1.FlowDataConnection}
 */
public final class FlowDataConnection extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:tableau.flowdocument.v1.FlowDataConnection)
    FlowDataConnectionOrBuilder {
private static final long serialVersionUID = 0L;
  // Use FlowDataConnection.newBuilder() to construct.
  private FlowDataConnection(GeneratedMessageV3.Builder<?> builder) {
    // The superclass constructor takes the builder's unknown fields; all other field values are
    // assigned afterwards by buildPartial0 and buildPartialOneofs.
    super(builder);
  }
  /**
   * Sets every field to its proto3 default: empty strings, connection type 0 (Input), no port, and
   * a null map that readers replace with a shared empty map. DEFAULT_INSTANCE and newInstance both
   * start from this state.
   */
  private FlowDataConnection() {
    id_ = "";
    server_ = "";
    databaseClass_ = "";
    databaseName_ = "";
    tableName_ = "";
    name_ = "";
    username_ = "";
    keychain_ = "";
    connectionType_ = 0;
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Returns a fresh default-valued message rather than the shared DEFAULT_INSTANCE; the unused
    // parameter only selects this overload.
    return new FlowDataConnection();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    // The descriptor is held by the outer class of the proto file; all reflection on this message
    // starts here, including the enum lookup in FlowDataConnectionType.getDescriptor.
    return FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_FlowDataConnection_descriptor;
  }

  @SuppressWarnings({"rawtypes"})
  @Override
  protected MapFieldReflectionAccessor internalGetMapFieldReflection(
      int number) {
    // Field 10 is the only map field of this message, so reflection asking for any other number,
    // such as 3 for the port, gets a RuntimeException that names that number.
    switch (number) {
      case 10:
        return internalGetConnectionAttributes();
      default:
        throw new RuntimeException(
            "Invalid map field number: " + number);
    }
  }
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the table's accessors to this class and its Builder on
    // first use; later calls reuse the same table.
    return FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_FlowDataConnection_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            FlowDataConnection.class, FlowDataConnection.Builder.class);
  }

  /**
   * Protobuf enum {@code tableau.flowdocument.v1.FlowDataConnection.FlowDataConnectionType}
   */
  public enum FlowDataConnectionType
      implements ProtocolMessageEnum {
    /**
     * <pre>
     * Input
     * </pre>
     *
     * <code>Input = 0;</code>
     */
    Input(0),
    /**
     * <pre>
     * Output
     * </pre>
     *
     * <code>Output = 1;</code>
     */
    Output(1),
    /**
     * UNRECOGNIZED stands for any number other than 0 or 1 read from input. Its -1 is not a real
     * wire value, so getNumber and getValueDescriptor refuse it.
     */
    UNRECOGNIZED(-1)
    ;

    /**
     * <pre>
     * Input
     * </pre>
     *
     * <code>Input = 0;</code>
     */
    public static final int Input_VALUE = 0;
    /**
     * <pre>
     * Output
     * </pre>
     *
     * <code>Output = 1;</code>
     */
    public static final int Output_VALUE = 1;


    /**
     * Returns 0 for Input and 1 for Output. The -1 held by UNRECOGNIZED is never returned, because
     * that case throws IllegalArgumentException first.
     */
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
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
    public static FlowDataConnectionType valueOf(int value) {
      // Gives the same result as forNumber, including null for any number other than 0 and 1.
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static FlowDataConnectionType forNumber(int value) {
      // Maps a wire number to a constant and returns null, not UNRECOGNIZED, for unknown numbers.
      // For example, 1 gives Output and 5 gives null; getConnectionType turns that null into
      // UNRECOGNIZED itself.
      switch (value) {
        case 0: return Input;
        case 1: return Output;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<FlowDataConnectionType>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Lookup handed to the protobuf runtime for this enum. It delegates to forNumber, so it also
     * yields null for unknown numbers.
     */
    private static final Internal.EnumLiteMap<
        FlowDataConnectionType> internalValueMap =
          new Internal.EnumLiteMap<FlowDataConnectionType>() {
            public FlowDataConnectionType findValueByNumber(int number) {
              return FlowDataConnectionType.forNumber(number);
            }
          };

    public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      if (this == UNRECOGNIZED) {
        throw new IllegalStateException(
            "Can't get the descriptor of an unrecognized enum value.");
      }
      // Indexes the descriptor's value list by ordinal. This works only while the declaration
      // order Input, Output matches the order of values in the enum descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final Descriptors.EnumDescriptor
        getDescriptor() {
      // The enum is the first nested enum type, index 0, of the message descriptor.
      return FlowDataConnection.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * Cached copy of values(), so valueOf does not build a new array on each call; UNRECOGNIZED is
     * its last element.
     */
    private static final FlowDataConnectionType[] VALUES = values();

    public static FlowDataConnectionType valueOf(
        Descriptors.EnumValueDescriptor desc) {
      // Rejects descriptors that belong to other enum types. An index of -1 marks a value the
      // descriptor does not know and maps to UNRECOGNIZED; any other index picks the constant in
      // declaration order.
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private FlowDataConnectionType(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:tableau.flowdocument.v1.FlowDataConnection.FlowDataConnectionType)
  }

  /**
   * portCase_ holds the field number of the one-of member that is set (3 for number, 0 for none),
   * and port_ holds its boxed value; the two are assigned together.
   */
  private int portCase_ = 0;
  @SuppressWarnings("serial")
  private Object port_;
    /**
     * Names which member of the port one-of is set. Each constant's value equals the protobuf
     * field number, so NUMBER carries 3 and PORT_NOT_SET carries 0.
     */
    public enum PortCase
            implements AbstractMessageLite.InternalOneOfEnum,
            Internal.EnumLite {
        NUMBER(3),
        PORT_NOT_SET(0);
        private final int value;
          private PortCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
        public static PortCase valueOf(int value) {
      return forNumber(value);
    }

        /**
         * Numbers other than 3 and 0 give null; the code here only ever assigns 3 or 0 to
         * portCase_.
         */
        public static PortCase forNumber(int value) {
            switch (value) {
        case 3: return NUMBER;
        case 0: return PORT_NOT_SET;
                default: return null;
            }
        }
        public int getNumber() {
      return this.value;
        }
    };

    public PortCase
        getPortCase() {
      return PortCase.forNumber(
          portCase_);
    }

  /**
   * Field numbers serve both as wire tag parts and as hash mixing constants. For example, the read
   * loop sees field 1 as tag (1 << 3) | 2 = 10 for a length-delimited string.
   */
  public static final int ID_FIELD_NUMBER = 1;
  @SuppressWarnings("serial")
  private volatile Object id_ = "";
  /**
   * <code>string id = 1;</code>
   * @return The id.
   */
  @Override
  public String getId() {
    // Decodes a ByteString on first String access and stores the String back into id_, so later
    // calls skip the conversion; the text is unchanged, so equals and hashCode are unaffected.
    Object ref = id_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      id_ = s;
      return s;
    }
  }
  /**
   * <code>string id = 1;</code>
   * @return The bytes for id.
   */
  @Override
  public ByteString
      getIdBytes() {
    // Encodes the String as UTF-8 and caches the ByteString in id_, the reverse of getId;
    // alternating getId and getIdBytes converts again each time, because only the last form asked
    // for is kept.
    Object ref = id_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      id_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int SERVER_FIELD_NUMBER = 2;
  @SuppressWarnings("serial")
  private volatile Object server_ = "";
  /**
   * <code>string server = 2;</code>
   * @return The server.
   */
  @Override
  public String getServer() {
    // Same lazy String/ByteString caching as getId, applied to server_.
    Object ref = server_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      server_ = s;
      return s;
    }
  }
  /**
   * <code>string server = 2;</code>
   * @return The bytes for server.
   */
  @Override
  public ByteString
      getServerBytes() {
    Object ref = server_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      server_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int NUMBER_FIELD_NUMBER = 3;
  /**
   * <code>uint32 number = 3;</code>
   * @return Whether the number field is set.
   */
  @Override
  public boolean hasNumber() {
    // True only while the one-of holds field 3, so an explicitly set number of 0 still reports
    // true; the string fields have no such presence check.
    return portCase_ == 3;
  }
  /**
   * <code>uint32 number = 3;</code>
   * @return The number.
   */
  @Override
  public int getNumber() {
    // port_ is read only when portCase_ says it holds the number; with no member set, 0 is
    // returned without touching port_, which may then be null.
    if (portCase_ == 3) {
      // uint32 values above 2147483647 come back as negative Java ints, for example 4294967295
      // reads as -1; writeUInt32 writes the same bits back unchanged.
      return (Integer) port_;
    }
    return 0;
  }

  public static final int DATABASE_CLASS_FIELD_NUMBER = 4;
  @SuppressWarnings("serial")
  private volatile Object databaseClass_ = "";
  /**
   * <code>string database_class = 4;</code>
   * @return The databaseClass.
   */
  @Override
  public String getDatabaseClass() {
    // Same lazy conversion as getId; the cached form replaces databaseClass_ on this immutable
    // message without changing its text.
    Object ref = databaseClass_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      databaseClass_ = s;
      return s;
    }
  }
  /**
   * <code>string database_class = 4;</code>
   * @return The bytes for databaseClass.
   */
  @Override
  public ByteString
      getDatabaseClassBytes() {
    Object ref = databaseClass_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      databaseClass_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int DATABASE_NAME_FIELD_NUMBER = 5;
  @SuppressWarnings("serial")
  private volatile Object databaseName_ = "";
  /**
   * <code>string database_name = 5;</code>
   * @return The databaseName.
   */
  @Override
  public String getDatabaseName() {
    Object ref = databaseName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      databaseName_ = s;
      return s;
    }
  }
  /**
   * <code>string database_name = 5;</code>
   * @return The bytes for databaseName.
   */
  @Override
  public ByteString
      getDatabaseNameBytes() {
    Object ref = databaseName_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      databaseName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int TABLE_NAME_FIELD_NUMBER = 6;
  @SuppressWarnings("serial")
  private volatile Object tableName_ = "";
  /**
   * <code>string table_name = 6;</code>
   * @return The tableName.
   */
  @Override
  public String getTableName() {
    Object ref = tableName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      tableName_ = s;
      return s;
    }
  }
  /**
   * <code>string table_name = 6;</code>
   * @return The bytes for tableName.
   */
  @Override
  public ByteString
      getTableNameBytes() {
    Object ref = tableName_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      tableName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int NAME_FIELD_NUMBER = 7;
  @SuppressWarnings("serial")
  private volatile Object name_ = "";
  /**
   * <code>string name = 7;</code>
   * @return The name.
   */
  @Override
  public String getName() {
    Object ref = name_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      name_ = s;
      return s;
    }
  }
  /**
   * <code>string name = 7;</code>
   * @return The bytes for name.
   */
  @Override
  public ByteString
      getNameBytes() {
    Object ref = name_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      name_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int USERNAME_FIELD_NUMBER = 8;
  @SuppressWarnings("serial")
  private volatile Object username_ = "";
  /**
   * <code>string username = 8;</code>
   * @return The username.
   */
  @Override
  public String getUsername() {
    Object ref = username_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      username_ = s;
      return s;
    }
  }
  /**
   * <code>string username = 8;</code>
   * @return The bytes for username.
   */
  @Override
  public ByteString
      getUsernameBytes() {
    Object ref = username_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      username_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int KEYCHAIN_FIELD_NUMBER = 9;
  @SuppressWarnings("serial")
  private volatile Object keychain_ = "";
  /**
   * <code>string keychain = 9;</code>
   * @return The keychain.
   */
  @Override
  public String getKeychain() {
    Object ref = keychain_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      keychain_ = s;
      return s;
    }
  }
  /**
   * <code>string keychain = 9;</code>
   * @return The bytes for keychain.
   */
  @Override
  public ByteString
      getKeychainBytes() {
    Object ref = keychain_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      keychain_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int CONNECTION_ATTRIBUTES_FIELD_NUMBER = 10;
  /**
   * Holder class that delays building the default map entry (empty string key and value, both of
   * STRING wire type) until a map is first needed. Every MapField and entry parser for field 10
   * derives from this entry.
   */
  private static final class ConnectionAttributesDefaultEntryHolder {
    static final MapEntry<
        String, String> defaultEntry =
            MapEntry
            .<String, String>newDefaultInstance(
                FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_FlowDataConnection_ConnectionAttributesEntry_descriptor, 
                WireFormat.FieldType.STRING,
                "",
                WireFormat.FieldType.STRING,
                "");
  }
  /**
   * Stays null until a Builder hands its map over in buildPartial0. Readers go through
   * internalGetConnectionAttributes, so a null field behaves as an empty map.
   */
  private MapField<
      String, String> connectionAttributes_;
  private MapField<String, String>
  internalGetConnectionAttributes() {
    // Returns a shared empty MapField instead of allocating one, so messages without attributes
    // carry no map of their own.
    if (connectionAttributes_ == null) {
      return MapField.emptyMapField(
          ConnectionAttributesDefaultEntryHolder.defaultEntry);
    }
    return connectionAttributes_;
  }

  public int getConnectionAttributesCount() {
    // Reports 0 both when no map exists and when a map was handed over empty.
    return internalGetConnectionAttributes().getMap().size();
  }
  /**
   * <code>map&lt;string, string&gt; connection_attributes = 10;</code>
   */

  @Override
  public boolean containsConnectionAttributes(
      String key) {
    // A null key is rejected with NullPointerException before the lookup; every key accessor here
    // makes the same check.
    if (key == null) { throw new NullPointerException("map key"); }
    return internalGetConnectionAttributes().getMap().containsKey(key);
  }
  /**
   * Use {@link #getConnectionAttributesMap()} instead.
   */
  @Override
  @Deprecated
  public Map<String, String> getConnectionAttributes() {
    return getConnectionAttributesMap();
  }
  /**
   * <code>map&lt;string, string&gt; connection_attributes = 10;</code>
   */
  @Override

  public Map<String, String> getConnectionAttributesMap() {
    return internalGetConnectionAttributes().getMap();
  }
  /**
   * <code>map&lt;string, string&gt; connection_attributes = 10;</code>
   */
  @Override

  public String getConnectionAttributesOrDefault(
      String key,
      String defaultValue) {
    if (key == null) { throw new NullPointerException("map key"); }
    Map<String, String> map =
        internalGetConnectionAttributes().getMap();
    // containsKey is checked first, so a present key always returns its stored value and
    // defaultValue applies only to absent keys.
    return map.containsKey(key) ? map.get(key) : defaultValue;
  }
  /**
   * <code>map&lt;string, string&gt; connection_attributes = 10;</code>
   */
  @Override

  public String getConnectionAttributesOrThrow(
      String key) {
    if (key == null) { throw new NullPointerException("map key"); }
    Map<String, String> map =
        internalGetConnectionAttributes().getMap();
    if (!map.containsKey(key)) {
      // An absent key raises IllegalArgumentException with no message; callers that expect missing
      // keys can use containsConnectionAttributes or the OrDefault form instead.
      throw new IllegalArgumentException();
    }
    return map.get(key);
  }

  public static final int CONNECTION_TYPE_FIELD_NUMBER = 11;
  /**
   * Raw wire number of the connection type, kept as an int so numbers with no matching constant
   * survive a parse and re-serialization; 0 is the default and means Input.
   */
  private int connectionType_ = 0;
  /**
   * <code>.tableau.flowdocument.v1.FlowDataConnection.FlowDataConnectionType connection_type = 11;</code>
   * @return The enum numeric value on the wire for connectionType.
   */
  @Override public int getConnectionTypeValue() {
    return connectionType_;
  }
  /**
   * <code>.tableau.flowdocument.v1.FlowDataConnection.FlowDataConnectionType connection_type = 11;</code>
   * @return The connectionType.
   */
  @Override public FlowDataConnectionType getConnectionType() {
    // Unknown numbers map to UNRECOGNIZED here while getConnectionTypeValue still returns them.
    // For example, a parsed 7 reads as UNRECOGNIZED, yet writeTo writes 7 again.
    FlowDataConnectionType result = FlowDataConnectionType.forNumber(connectionType_);
    return result == null ? FlowDataConnectionType.UNRECOGNIZED : result;
  }

  /**
   * Memo of the initialization check: -1 means not yet computed, 1 means true, 0 means false.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field of this message is required, so the first call stores 1 and every call returns
    // true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields are written in field-number order. Each string is skipped when empty, because proto3
    // treats an empty string as absent; isStringEmpty accepts either stored form.
    if (!GeneratedMessageV3.isStringEmpty(id_)) {
      GeneratedMessageV3.writeString(output, 1, id_);
    }
    if (!GeneratedMessageV3.isStringEmpty(server_)) {
      GeneratedMessageV3.writeString(output, 2, server_);
    }
    // The port is written whenever the one-of holds it, even when its value is 0; this is how an
    // explicit 0 keeps its presence across serialization.
    if (portCase_ == 3) {
      output.writeUInt32(
          3, (int)((Integer) port_));
    }
    if (!GeneratedMessageV3.isStringEmpty(databaseClass_)) {
      GeneratedMessageV3.writeString(output, 4, databaseClass_);
    }
    if (!GeneratedMessageV3.isStringEmpty(databaseName_)) {
      GeneratedMessageV3.writeString(output, 5, databaseName_);
    }
    if (!GeneratedMessageV3.isStringEmpty(tableName_)) {
      GeneratedMessageV3.writeString(output, 6, tableName_);
    }
    if (!GeneratedMessageV3.isStringEmpty(name_)) {
      GeneratedMessageV3.writeString(output, 7, name_);
    }
    if (!GeneratedMessageV3.isStringEmpty(username_)) {
      GeneratedMessageV3.writeString(output, 8, username_);
    }
    if (!GeneratedMessageV3.isStringEmpty(keychain_)) {
      GeneratedMessageV3.writeString(output, 9, keychain_);
    }
    // Each attribute entry becomes its own length-delimited field-10 record holding a key and a
    // value; a null map is first replaced by the shared empty one, which writes nothing.
    GeneratedMessageV3
      .serializeStringMapTo(
        output,
        internalGetConnectionAttributes(),
        ConnectionAttributesDefaultEntryHolder.defaultEntry,
        10);
    // Input is number 0, the default, so only Output or an unrecognized number is written.
    if (connectionType_ != FlowDataConnectionType.Input.getNumber()) {
      output.writeEnum(11, connectionType_);
    }
    // Fields the parser did not recognize are appended last, so bytes from a wider schema pass
    // through a parse and write unchanged.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize holds -1 until the first call; the message is immutable, so the cached total
    // stays valid afterwards.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!GeneratedMessageV3.isStringEmpty(id_)) {
      size += GeneratedMessageV3.computeStringSize(1, id_);
    }
    if (!GeneratedMessageV3.isStringEmpty(server_)) {
      size += GeneratedMessageV3.computeStringSize(2, server_);
    }
    if (portCase_ == 3) {
      size += CodedOutputStream
        .computeUInt32Size(
            3, (int)((Integer) port_));
    }
    if (!GeneratedMessageV3.isStringEmpty(databaseClass_)) {
      size += GeneratedMessageV3.computeStringSize(4, databaseClass_);
    }
    if (!GeneratedMessageV3.isStringEmpty(databaseName_)) {
      size += GeneratedMessageV3.computeStringSize(5, databaseName_);
    }
    if (!GeneratedMessageV3.isStringEmpty(tableName_)) {
      size += GeneratedMessageV3.computeStringSize(6, tableName_);
    }
    if (!GeneratedMessageV3.isStringEmpty(name_)) {
      size += GeneratedMessageV3.computeStringSize(7, name_);
    }
    if (!GeneratedMessageV3.isStringEmpty(username_)) {
      size += GeneratedMessageV3.computeStringSize(8, username_);
    }
    if (!GeneratedMessageV3.isStringEmpty(keychain_)) {
      size += GeneratedMessageV3.computeStringSize(9, keychain_);
    }
    // Each map entry is rebuilt as a MapEntry message only to measure it, matching the per-entry
    // records that writeTo emits for field 10.
    for (Map.Entry<String, String> entry
         : internalGetConnectionAttributes().getMap().entrySet()) {
      com.google.protobuf.MapEntry<String, String>
      connectionAttributes__ = ConnectionAttributesDefaultEntryHolder.defaultEntry.newBuilderForType()
          .setKey(entry.getKey())
          .setValue(entry.getValue())
          .build();
      size += CodedOutputStream.computeMessageSize(10, connectionAttributes__);
    }
    // Uses the same Input-is-default rule as writeTo, so the computed size matches the bytes
    // actually written.
    if (connectionType_ != FlowDataConnectionType.Input.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(11, connectionType_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // An object of another type falls back to the superclass comparison instead of returning false
    // outright.
    if (!(obj instanceof FlowDataConnection)) {
      return super.equals(obj);
    }
    FlowDataConnection other = (FlowDataConnection) obj;

    // Strings are compared through the getters, so a ByteString on one side and a String on the
    // other compare by decoded text.
    if (!getId()
        .equals(other.getId())) return false;
    if (!getServer()
        .equals(other.getServer())) return false;
    if (!getDatabaseClass()
        .equals(other.getDatabaseClass())) return false;
    if (!getDatabaseName()
        .equals(other.getDatabaseName())) return false;
    if (!getTableName()
        .equals(other.getTableName())) return false;
    if (!getName()
        .equals(other.getName())) return false;
    if (!getUsername()
        .equals(other.getUsername())) return false;
    if (!getKeychain()
        .equals(other.getKeychain())) return false;
    // Compares the attribute entries; a null map field is replaced by the shared empty map first,
    // so it matches an empty map.
    if (!internalGetConnectionAttributes().equals(
        other.internalGetConnectionAttributes())) return false;
    if (connectionType_ != other.connectionType_) return false;
    // The one-of case is compared before its value, so a message with number set to 0 differs from
    // one with no port, even though getNumber returns 0 for both.
    if (!getPortCase().equals(other.getPortCase())) return false;
    switch (portCase_) {
      case 3:
        if (getNumber()
            != other.getNumber()) return false;
        break;
      case 0:
      default:
    }
    // Unknown fields count too, so two messages with equal known fields but different unrecognized
    // bytes are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks "not yet computed", so a message whose hash really is 0 recomputes it on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Starts from 41, mixes in the descriptor with multiplier 19, then each field's number with 37
    // and its value with 53; int arithmetic wraps on overflow.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + ID_FIELD_NUMBER;
    hash = (53 * hash) + getId().hashCode();
    hash = (37 * hash) + SERVER_FIELD_NUMBER;
    hash = (53 * hash) + getServer().hashCode();
    hash = (37 * hash) + DATABASE_CLASS_FIELD_NUMBER;
    hash = (53 * hash) + getDatabaseClass().hashCode();
    hash = (37 * hash) + DATABASE_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getDatabaseName().hashCode();
    hash = (37 * hash) + TABLE_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getTableName().hashCode();
    hash = (37 * hash) + NAME_FIELD_NUMBER;
    hash = (53 * hash) + getName().hashCode();
    hash = (37 * hash) + USERNAME_FIELD_NUMBER;
    hash = (53 * hash) + getUsername().hashCode();
    hash = (37 * hash) + KEYCHAIN_FIELD_NUMBER;
    hash = (53 * hash) + getKeychain().hashCode();
    // An empty map is left out of the hash, matching equals, which treats a missing map and an
    // empty one alike.
    if (!internalGetConnectionAttributes().getMap().isEmpty()) {
      hash = (37 * hash) + CONNECTION_ATTRIBUTES_FIELD_NUMBER;
      hash = (53 * hash) + internalGetConnectionAttributes().hashCode();
    }
    hash = (37 * hash) + CONNECTION_TYPE_FIELD_NUMBER;
    hash = (53 * hash) + connectionType_;
    // The port is mixed in only when set, so an unset port and a port set to 0 usually hash
    // differently, consistent with equals.
    switch (portCase_) {
      case 3:
        hash = (37 * hash) + NUMBER_FIELD_NUMBER;
        hash = (53 * hash) + getNumber();
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static FlowDataConnection parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Every byte-array, ByteBuffer and ByteString overload delegates to PARSER. Malformed input
    // throws InvalidProtocolBufferException; otherwise the result holds defaults for fields not
    // present.
    return PARSER.parseFrom(data);
  }
  public static FlowDataConnection parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FlowDataConnection parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FlowDataConnection parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FlowDataConnection parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FlowDataConnection parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FlowDataConnection parseFrom(InputStream input)
      throws IOException {
    // Stream forms go through parseWithIOException, so an IOException from the stream reaches the
    // caller as itself instead of wrapped in InvalidProtocolBufferException.
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static FlowDataConnection parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static FlowDataConnection parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix and then exactly that many bytes, so several messages can
    // follow one another on one stream.
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  public static FlowDataConnection parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static FlowDataConnection parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static FlowDataConnection parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from the default instance, which toBuilder turns into an empty Builder without
    // merging anything.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(FlowDataConnection prototype) {
    // Copies the prototype by merging it into an empty Builder; the prototype's empty strings and
    // Input type leave the Builder's defaults as they are.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance needs no merge, because all its values already equal a new Builder's
    // defaults.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A Builder made with a parent reports its changes to that parent through onChanged, so a
    // containing Builder sees edits made here.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code tableau.flowdocument.v1.FlowDataConnection}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:tableau.flowdocument.v1.FlowDataConnection)
      FlowDataConnectionOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Same descriptor as the message's, so reflection on a Builder and on a built message agree.
      return FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_FlowDataConnection_descriptor;
    }

    @SuppressWarnings({"rawtypes"})
    @Override
    protected MapFieldReflectionAccessor internalGetMapFieldReflection(
        int number) {
      switch (number) {
        case 10:
          return internalGetConnectionAttributes();
        default:
          throw new RuntimeException(
              "Invalid map field number: " + number);
      }
    }
    @SuppressWarnings({"rawtypes"})
    @Override
    protected MapFieldReflectionAccessor internalGetMutableMapFieldReflection(
        int number) {
      switch (number) {
        case 10:
          // The writable variant used by reflective setters: it creates the map or copies a frozen
          // one, so writes never reach a map already handed to a built message.
          return internalGetMutableConnectionAttributes();
        default:
          throw new RuntimeException(
              "Invalid map field number: " + number);
      }
    }
    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_FlowDataConnection_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FlowDataConnection.class, FlowDataConnection.Builder.class);
    }

    // Construct using com.vallalor.flowdocument.v1.FlowDataConnection.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      // Resets every field to the defaults used by the private message constructor and drops the
      // port one-of; the map object is kept but emptied.
      super.clear();
      bitField0_ = 0;
      id_ = "";
      server_ = "";
      databaseClass_ = "";
      databaseName_ = "";
      tableName_ = "";
      name_ = "";
      username_ = "";
      keychain_ = "";
      internalGetMutableConnectionAttributes().clear();
      connectionType_ = 0;
      portCase_ = 0;
      port_ = null;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_FlowDataConnection_descriptor;
    }

    @Override
    public FlowDataConnection getDefaultInstanceForType() {
      return FlowDataConnection.getDefaultInstance();
    }

    @Override
    public FlowDataConnection build() {
      // build adds only the initialization check to buildPartial; that check always passes for
      // this message, so neither method throws for unset fields.
      FlowDataConnection result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public FlowDataConnection buildPartial() {
      // The new message starts with constructor defaults. Only fields whose bits are set in
      // bitField0_ overwrite them, while the one-of is copied in every case.
      FlowDataConnection result = new FlowDataConnection(this);
      // When no bit is set, skipping buildPartial0 leaves the message entirely at defaults without
      // testing each bit.
      if (bitField0_ != 0) { buildPartial0(result); }
      buildPartialOneofs(result);
      onBuilt();
      return result;
    }

    private void buildPartial0(FlowDataConnection result) {
      // Bit layout: 0x1 id, 0x2 server, 0x8 database class, 0x10 database name, 0x20 table name,
      // 0x40 name, 0x80 username, 0x100 keychain, 0x200 attribute map, 0x400 connection type. 0x4
      // is not used, because field 3 lives in the one-of tracked by portCase_.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.id_ = id_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.server_ = server_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.databaseClass_ = databaseClass_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.databaseName_ = databaseName_;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.tableName_ = tableName_;
      }
      if (((from_bitField0_ & 0x00000040) != 0)) {
        result.name_ = name_;
      }
      if (((from_bitField0_ & 0x00000080) != 0)) {
        result.username_ = username_;
      }
      if (((from_bitField0_ & 0x00000100) != 0)) {
        result.keychain_ = keychain_;
      }
      if (((from_bitField0_ & 0x00000200) != 0)) {
        // The Builder's MapField is shared with the result and frozen by makeImmutable. A later
        // write through this Builder finds isMutable false and copies the map first, so the built
        // message never changes.
        result.connectionAttributes_ = internalGetConnectionAttributes();
        result.connectionAttributes_.makeImmutable();
      }
      if (((from_bitField0_ & 0x00000400) != 0)) {
        result.connectionType_ = connectionType_;
      }
    }

    private void buildPartialOneofs(FlowDataConnection result) {
      // Copies case and value together, so the result never holds a port value under the wrong
      // case.
      result.portCase_ = portCase_;
      result.port_ = this.port_;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      // A FlowDataConnection takes the typed merge below; any other Message goes through the
      // reflective merge in the superclass.
      if (other instanceof FlowDataConnection) {
        return mergeFrom((FlowDataConnection)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(FlowDataConnection other) {
      // Merging the default instance changes nothing, so the method returns early.
      if (other == FlowDataConnection.getDefaultInstance()) return this;
      // A string is copied only when non-empty, so merging can never reset a field to empty. The
      // stored form, String or ByteString, is taken as is, and the field's bit is set so
      // buildPartial copies it.
      if (!other.getId().isEmpty()) {
        id_ = other.id_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      if (!other.getServer().isEmpty()) {
        server_ = other.server_;
        bitField0_ |= 0x00000002;
        onChanged();
      }
      if (!other.getDatabaseClass().isEmpty()) {
        databaseClass_ = other.databaseClass_;
        bitField0_ |= 0x00000008;
        onChanged();
      }
      if (!other.getDatabaseName().isEmpty()) {
        databaseName_ = other.databaseName_;
        bitField0_ |= 0x00000010;
        onChanged();
      }
      if (!other.getTableName().isEmpty()) {
        tableName_ = other.tableName_;
        bitField0_ |= 0x00000020;
        onChanged();
      }
      if (!other.getName().isEmpty()) {
        name_ = other.name_;
        bitField0_ |= 0x00000040;
        onChanged();
      }
      if (!other.getUsername().isEmpty()) {
        username_ = other.username_;
        bitField0_ |= 0x00000080;
        onChanged();
      }
      if (!other.getKeychain().isEmpty()) {
        keychain_ = other.keychain_;
        bitField0_ |= 0x00000100;
        onChanged();
      }
      // Entries from other are added over the existing ones, replacing values for matching keys;
      // the map bit is set even when other has no entries.
      internalGetMutableConnectionAttributes().mergeFrom(
          other.internalGetConnectionAttributes());
      bitField0_ |= 0x00000200;
      // Only a non-zero type overwrites this one, so merging a message whose type is Input keeps
      // an Output already set here.
      if (other.connectionType_ != 0) {
        setConnectionTypeValue(other.getConnectionTypeValue());
      }
      // A port set in other replaces this Builder's port; PORT_NOT_SET keeps whatever port this
      // Builder already holds.
      switch (other.getPortCase()) {
        case NUMBER: {
          setNumber(other.getNumber());
          break;
        }
        case PORT_NOT_SET: {
          break;
        }
      }
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // Always true because no field is required, so build never reports missing fields.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected before any byte is read; callers with no extensions still pass
      // a registry.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag packs field number and wire type as (field << 3) | type, so 10 is field 1
          // length-delimited and 24 is field 3 varint; tag 0 means the input is exhausted and ends
          // the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // readStringRequireUtf8 rejects invalid UTF-8 with InvalidProtocolBufferException; a
              // field 1 that appears again later in the input overwrites the earlier value.
              id_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              server_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            case 24: {
              // Setting the port leaves bitField0_ alone, because portCase_ alone records that the
              // one-of holds field 3; the last number in the input wins.
              port_ = input.readUInt32();
              portCase_ = 3;
              break;
            } // case 24
            case 34: {
              databaseClass_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000008;
              break;
            } // case 34
            case 42: {
              databaseName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000010;
              break;
            } // case 42
            case 50: {
              tableName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000020;
              break;
            } // case 50
            case 58: {
              name_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000040;
              break;
            } // case 58
            case 66: {
              username_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000080;
              break;
            } // case 66
            case 74: {
              keychain_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000100;
              break;
            } // case 74
            case 82: {
              // Each tag 82 record is a nested key/value entry, parsed with the default entry's
              // parser and put into the map, so a duplicate key keeps the value from the later
              // record.
              com.google.protobuf.MapEntry<String, String>
              connectionAttributes__ = input.readMessage(
                  ConnectionAttributesDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
              internalGetMutableConnectionAttributes().getMutableMap().put(
                  connectionAttributes__.getKey(), connectionAttributes__.getValue());
              bitField0_ |= 0x00000200;
              break;
            } // case 82
            case 88: {
              // readEnum returns the raw number without checking it against the known constants,
              // so unknown numbers are kept; tag 88 is field 11 as a varint.
              connectionType_ = input.readEnum();
              bitField0_ |= 0x00000400;
              break;
            } // case 88
            default: {
              // Unrecognized tags are stored as unknown fields. A false result means an end-group
              // tag, which also stops the loop.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // unwrapIOException rethrows an underlying stream IOException as itself; otherwise it
        // rethrows the parse error.
        throw e.unwrapIOException();
      } finally {
        // onChanged runs even when parsing fails, so a parent Builder learns of fields assigned
        // before the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * The Builder's own copy of the one-of state, moved into the message by buildPartialOneofs.
     */
    private int portCase_ = 0;
    private Object port_;
    public PortCase
        getPortCase() {
      return PortCase.forNumber(
          portCase_);
    }

    /**
     * Clears the port whichever member is set; clearNumber does the same only when number is the
     * set member.
     */
    public Builder clearPort() {
      portCase_ = 0;
      port_ = null;
      onChanged();
      return this;
    }

    /**
     * Bit mask of the fields assigned in this Builder; buildPartial0 shows which bit stands for
     * which field.
     */
    private int bitField0_;

    /**
     * Unlike the message's fields, this one is not volatile; it holds a String or a ByteString, as
     * setIdBytes, parsing or merging left it.
     */
    private Object id_ = "";
    /**
     * <code>string id = 1;</code>
     * @return The id.
     */
    public String getId() {
      // Tests the non-String case first, the reverse order of the message getter, with the same
      // outcome: a ByteString is decoded once and the String is cached.
      Object ref = id_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        id_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string id = 1;</code>
     * @return The bytes for id.
     */
    public ByteString
        getIdBytes() {
      Object ref = id_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        id_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string id = 1;</code>
     * @param value The id to set.
     * @return This builder for chaining.
     */
    public Builder setId(
        String value) {
      // Null is refused with NullPointerException. An empty string is accepted and marks the bit,
      // but writeTo then skips it.
      if (value == null) { throw new NullPointerException(); }
      id_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>string id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearId() {
      // Resets to the default instance's empty string and clears bit 0x1, so buildPartial keeps
      // the message default.
      id_ = getDefaultInstance().getId();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <code>string id = 1;</code>
     * @param value The bytes for id to set.
     * @return This builder for chaining.
     */
    public Builder setIdBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // The bytes must be valid UTF-8, or checkByteStringIsUtf8 throws IllegalArgumentException;
      // the ByteString is stored without decoding.
      checkByteStringIsUtf8(value);
      id_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    private Object server_ = "";
    /**
     * <code>string server = 2;</code>
     * @return The server.
     */
    public String getServer() {
      Object ref = server_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        server_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string server = 2;</code>
     * @return The bytes for server.
     */
    public ByteString
        getServerBytes() {
      Object ref = server_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        server_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string server = 2;</code>
     * @param value The server to set.
     * @return This builder for chaining.
     */
    public Builder setServer(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      server_ = value;
      // Marks bit 0x2 so buildPartial0 copies this value into the built message.
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>string server = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearServer() {
      server_ = getDefaultInstance().getServer();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>string server = 2;</code>
     * @param value The bytes for server to set.
     * @return This builder for chaining.
     */
    public Builder setServerBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      server_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    /**
     * <code>uint32 number = 3;</code>
     * @return Whether the number field is set.
     */
    public boolean hasNumber() {
      return portCase_ == 3;
    }
    /**
     * <code>uint32 number = 3;</code>
     * @return The number.
     */
    public int getNumber() {
      if (portCase_ == 3) {
        return (Integer) port_;
      }
      return 0;
    }
    /**
     * <code>uint32 number = 3;</code>
     * @param value The number to set.
     * @return This builder for chaining.
     */
    public Builder setNumber(int value) {

      // Selecting the number member replaces any port value the one-of held. No range check is
      // made; negative ints stand for uint32 values above 2147483647.
      portCase_ = 3;
      port_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>uint32 number = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearNumber() {
      // Does nothing unless the port one-of holds number, so it never clears another member.
      if (portCase_ == 3) {
        portCase_ = 0;
        port_ = null;
        onChanged();
      }
      return this;
    }

    private Object databaseClass_ = "";
    /**
     * <code>string database_class = 4;</code>
     * @return The databaseClass.
     */
    public String getDatabaseClass() {
      Object ref = databaseClass_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        databaseClass_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string database_class = 4;</code>
     * @return The bytes for databaseClass.
     */
    public ByteString
        getDatabaseClassBytes() {
      Object ref = databaseClass_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        databaseClass_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string database_class = 4;</code>
     * @param value The databaseClass to set.
     * @return This builder for chaining.
     */
    public Builder setDatabaseClass(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      databaseClass_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>string database_class = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearDatabaseClass() {
      // Restores the empty default and clears bit 0x8, so the built message keeps its own empty
      // value.
      databaseClass_ = getDefaultInstance().getDatabaseClass();
      bitField0_ = (bitField0_ & ~0x00000008);
      onChanged();
      return this;
    }
    /**
     * <code>string database_class = 4;</code>
     * @param value The bytes for databaseClass to set.
     * @return This builder for chaining.
     */
    public Builder setDatabaseClassBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Same UTF-8 check as setIdBytes; invalid bytes leave databaseClass_ and its bit untouched,
      // because the check throws before assignment.
      checkByteStringIsUtf8(value);
      databaseClass_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }

    private Object databaseName_ = "";
    /**
     * <code>string database_name = 5;</code>
     * @return The databaseName.
     */
    public String getDatabaseName() {
      Object ref = databaseName_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        databaseName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string database_name = 5;</code>
     * @return The bytes for databaseName.
     */
    public ByteString
        getDatabaseNameBytes() {
      Object ref = databaseName_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        databaseName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string database_name = 5;</code>
     * @param value The databaseName to set.
     * @return This builder for chaining.
     */
    public Builder setDatabaseName(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      databaseName_ = value;
      // Bit 0x10 tells buildPartial0 to copy databaseName_ into the result.
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>string database_name = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearDatabaseName() {
      databaseName_ = getDefaultInstance().getDatabaseName();
      bitField0_ = (bitField0_ & ~0x00000010);
      onChanged();
      return this;
    }
    /**
     * <code>string database_name = 5;</code>
     * @param value The bytes for databaseName to set.
     * @return This builder for chaining.
     */
    public Builder setDatabaseNameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      databaseName_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }

    private Object tableName_ = "";
    /**
     * <code>string table_name = 6;</code>
     * @return The tableName.
     */
    public String getTableName() {
      Object ref = tableName_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        tableName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string table_name = 6;</code>
     * @return The bytes for tableName.
     */
    public ByteString
        getTableNameBytes() {
      Object ref = tableName_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        tableName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string table_name = 6;</code>
     * @param value The tableName to set.
     * @return This builder for chaining.
     */
    public Builder setTableName(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      tableName_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <code>string table_name = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearTableName() {
      tableName_ = getDefaultInstance().getTableName();
      bitField0_ = (bitField0_ & ~0x00000020);
      onChanged();
      return this;
    }
    /**
     * <code>string table_name = 6;</code>
     * @param value The bytes for tableName to set.
     * @return This builder for chaining.
     */
    public Builder setTableNameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // UTF-8 is checked before the bytes replace tableName_, so a rejected value leaves the
      // previous one in place.
      checkByteStringIsUtf8(value);
      tableName_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }

    private Object name_ = "";
    /**
     * <code>string name = 7;</code>
     * @return The name.
     */
    public String getName() {
      Object ref = name_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        name_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string name = 7;</code>
     * @return The bytes for name.
     */
    public ByteString
        getNameBytes() {
      Object ref = name_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        name_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string name = 7;</code>
     * @param value The name to set.
     * @return This builder for chaining.
     */
    public Builder setName(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      name_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * <code>string name = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearName() {
      name_ = getDefaultInstance().getName();
      bitField0_ = (bitField0_ & ~0x00000040);
      onChanged();
      return this;
    }
    /**
     * <code>string name = 7;</code>
     * @param value The bytes for name to set.
     * @return This builder for chaining.
     */
    public Builder setNameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Stores the checked bytes as they are; getName decodes them later on demand.
      checkByteStringIsUtf8(value);
      name_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }

    private Object username_ = "";
    /**
     * <code>string username = 8;</code>
     * @return The username.
     */
    public String getUsername() {
      Object ref = username_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        username_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string username = 8;</code>
     * @return The bytes for username.
     */
    public ByteString
        getUsernameBytes() {
      Object ref = username_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        username_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string username = 8;</code>
     * @param value The username to set.
     * @return This builder for chaining.
     */
    public Builder setUsername(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      username_ = value;
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }
    /**
     * <code>string username = 8;</code>
     * @return This builder for chaining.
     */
    public Builder clearUsername() {
      // Restores the empty default and clears bit 0x80; writeTo then omits field 8.
      username_ = getDefaultInstance().getUsername();
      bitField0_ = (bitField0_ & ~0x00000080);
      onChanged();
      return this;
    }
    /**
     * <code>string username = 8;</code>
     * @param value The bytes for username to set.
     * @return This builder for chaining.
     */
    public Builder setUsernameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      username_ = value;
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }

    private Object keychain_ = "";
    /**
     * <code>string keychain = 9;</code>
     * @return The keychain.
     */
    public String getKeychain() {
      Object ref = keychain_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        keychain_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string keychain = 9;</code>
     * @return The bytes for keychain.
     */
    public ByteString
        getKeychainBytes() {
      Object ref = keychain_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        keychain_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string keychain = 9;</code>
     * @param value The keychain to set.
     * @return This builder for chaining.
     */
    public Builder setKeychain(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      keychain_ = value;
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    /**
     * <code>string keychain = 9;</code>
     * @return This builder for chaining.
     */
    public Builder clearKeychain() {
      keychain_ = getDefaultInstance().getKeychain();
      bitField0_ = (bitField0_ & ~0x00000100);
      onChanged();
      return this;
    }
    /**
     * <code>string keychain = 9;</code>
     * @param value The bytes for keychain to set.
     * @return This builder for chaining.
     */
    public Builder setKeychainBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Same UTF-8 check and bit handling as the other byte setters, using bit 0x100.
      checkByteStringIsUtf8(value);
      keychain_ = value;
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }

    private MapField<
        String, String> connectionAttributes_;
    private MapField<String, String>
    internalGetConnectionAttributes() {
      // Read-only view: returns the shared empty map while none exists, without creating one or
      // setting bit 0x200.
      if (connectionAttributes_ == null) {
        return MapField.emptyMapField(
            ConnectionAttributesDefaultEntryHolder.defaultEntry);
      }
      return connectionAttributes_;
    }
    private MapField<String, String>
    internalGetMutableConnectionAttributes() {
      // Creates the map on first write from the default entry's metadata.
      if (connectionAttributes_ == null) {
        connectionAttributes_ = MapField.newMapField(
            ConnectionAttributesDefaultEntryHolder.defaultEntry);
      }
      // A map already handed to a built message is frozen, so it is copied before writing; this
      // keeps built messages unchanged when the Builder is reused.
      if (!connectionAttributes_.isMutable()) {
        connectionAttributes_ = connectionAttributes_.copy();
      }
      // Any request for a writable map marks field 10 as set and signals a change, even if the
      // caller then writes nothing.
      bitField0_ |= 0x00000200;
      onChanged();
      return connectionAttributes_;
    }
    public int getConnectionAttributesCount() {
      return internalGetConnectionAttributes().getMap().size();
    }
    /**
     * <code>map&lt;string, string&gt; connection_attributes = 10;</code>
     */
    @Override
    public boolean containsConnectionAttributes(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      return internalGetConnectionAttributes().getMap().containsKey(key);
    }
    /**
     * Use {@link #getConnectionAttributesMap()} instead.
     */
    @Override
    @Deprecated
    public Map<String, String> getConnectionAttributes() {
      return getConnectionAttributesMap();
    }
    /**
     * <code>map&lt;string, string&gt; connection_attributes = 10;</code>
     */
    @Override
    public Map<String, String> getConnectionAttributesMap() {
      return internalGetConnectionAttributes().getMap();
    }
    /**
     * <code>map&lt;string, string&gt; connection_attributes = 10;</code>
     */
    @Override
    public String getConnectionAttributesOrDefault(
        String key,
        String defaultValue) {
      if (key == null) { throw new NullPointerException("map key"); }
      Map<String, String> map = internalGetConnectionAttributes().getMap();
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }
    /**
     * <code>map&lt;string, string&gt; connection_attributes = 10;</code>
     */
    @Override
    public String getConnectionAttributesOrThrow(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      Map<String, String> map = internalGetConnectionAttributes().getMap();
      if (!map.containsKey(key)) {
        throw new IllegalArgumentException();
      }
      return map.get(key);
    }
    public Builder clearConnectionAttributes() {
      bitField0_ = (bitField0_ & ~0x00000200);
      // Removes all entries in place, first copying a frozen map so a previously built message
      // keeps its entries.
      internalGetMutableConnectionAttributes().getMutableMap()
          .clear();
      return this;
    }
    /**
     * <code>map&lt;string, string&gt; connection_attributes = 10;</code>
     */
    public Builder removeConnectionAttributes(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      // Removing an absent key leaves the map as it was, but field 10 is still marked through the
      // writable accessor.
      internalGetMutableConnectionAttributes().getMutableMap()
          .remove(key);
      return this;
    }
    /**
     * Use alternate mutation accessors instead.
     */
    @Deprecated
    public Map<String, String>
    getMutableConnectionAttributes() {
      // Returns the live writable map, so entries put into it go straight into this Builder
      // without the null checks of putConnectionAttributes.
      bitField0_ |= 0x00000200;
      return internalGetMutableConnectionAttributes().getMutableMap();
    }
    /**
     * <code>map&lt;string, string&gt; connection_attributes = 10;</code>
     */
    public Builder putConnectionAttributes(
        String key,
        String value) {
      // Key and value must both be non-null; an existing key has its value replaced.
      if (key == null) { throw new NullPointerException("map key"); }
      if (value == null) { throw new NullPointerException("map value"); }
      internalGetMutableConnectionAttributes().getMutableMap()
          .put(key, value);
      bitField0_ |= 0x00000200;
      return this;
    }
    /**
     * <code>map&lt;string, string&gt; connection_attributes = 10;</code>
     */
    public Builder putAllConnectionAttributes(
        Map<String, String> values) {
      // Copies all entries, replacing values for keys already present; this method adds no null
      // checks of its own.
      internalGetMutableConnectionAttributes().getMutableMap()
          .putAll(values);
      bitField0_ |= 0x00000200;
      return this;
    }

    private int connectionType_ = 0;
    /**
     * <code>.tableau.flowdocument.v1.FlowDataConnection.FlowDataConnectionType connection_type = 11;</code>
     * @return The enum numeric value on the wire for connectionType.
     */
    @Override public int getConnectionTypeValue() {
      return connectionType_;
    }
    /**
     * <code>.tableau.flowdocument.v1.FlowDataConnection.FlowDataConnectionType connection_type = 11;</code>
     * @param value The enum numeric value on the wire for connectionType to set.
     * @return This builder for chaining.
     */
    public Builder setConnectionTypeValue(int value) {
      // Stores any int, including numbers with no matching constant, which getConnectionType later
      // reports as UNRECOGNIZED.
      connectionType_ = value;
      bitField0_ |= 0x00000400;
      onChanged();
      return this;
    }
    /**
     * <code>.tableau.flowdocument.v1.FlowDataConnection.FlowDataConnectionType connection_type = 11;</code>
     * @return The connectionType.
     */
    @Override
    public FlowDataConnectionType getConnectionType() {
      FlowDataConnectionType result = FlowDataConnectionType.forNumber(connectionType_);
      return result == null ? FlowDataConnectionType.UNRECOGNIZED : result;
    }
    /**
     * <code>.tableau.flowdocument.v1.FlowDataConnection.FlowDataConnectionType connection_type = 11;</code>
     * @param value The connectionType to set.
     * @return This builder for chaining.
     */
    public Builder setConnectionType(FlowDataConnectionType value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000400;
      // For UNRECOGNIZED, getNumber throws IllegalArgumentException, so only Input or Output can
      // be stored through this setter.
      connectionType_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <code>.tableau.flowdocument.v1.FlowDataConnection.FlowDataConnectionType connection_type = 11;</code>
     * @return This builder for chaining.
     */
    public Builder clearConnectionType() {
      bitField0_ = (bitField0_ & ~0x00000400);
      // Goes back to 0, Input, with the bit cleared, so buildPartial leaves the message default in
      // place.
      connectionType_ = 0;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:tableau.flowdocument.v1.FlowDataConnection)
  }

  // @@protoc_insertion_point(class_scope:tableau.flowdocument.v1.FlowDataConnection)
  private static final FlowDataConnection DEFAULT_INSTANCE;
  static {
    // Built once, with all defaults, in the static initializer; getDefaultInstance, toBuilder and
    // the merge shortcut all compare against this one object.
    DEFAULT_INSTANCE = new FlowDataConnection();
  }

  public static FlowDataConnection getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<FlowDataConnection>
      PARSER = new AbstractParser<FlowDataConnection>() {
    @Override
    public FlowDataConnection parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parses into a fresh Builder and returns buildPartial without any initialization check.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On failure, the fields read so far are attached to the exception as a partial message,
        // so callers can inspect what arrived before the error.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // UninitializedMessageException and plain IOException are both turned into
        // InvalidProtocolBufferException, so parsePartialFrom surfaces a single exception type.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static Parser<FlowDataConnection> parser() {
    return PARSER;
  }

  @Override
  public Parser<FlowDataConnection> getParserForType() {
    return PARSER;
  }

  @Override
  public FlowDataConnection getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
