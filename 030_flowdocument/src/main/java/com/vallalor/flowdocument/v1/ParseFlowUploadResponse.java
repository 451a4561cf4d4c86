/*
 * Holds the read-only result of parsing an uploaded flow: a flow type enum, a string-keyed map of
 * FlowDataConnection values, ordered lists of InputNode and OutputNode messages, four string
 * fields and a list of connection id strings. Values are gathered in the nested Builder, which
 * tracks which fields were touched in bitField0_, and buildPartial copies only the marked fields
 * into a new message. PARSER builds a message by running Builder.mergeFrom over a CodedInputStream
 * tag by tag. writeTo and getSerializedSize emit the fields in field-number order and skip empty
 * or default-valued ones. Serialized size and hash code are cached on the message after their
 * first computation.
 */
package com.vallalor.flowdocument.v1;

/**
 * Protobuf type {@code tableau.flowdocument.v1.ParseFlowUploadResponse}
 */
public final class ParseFlowUploadResponse extends
    com.google.protobuf.GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:tableau.flowdocument.v1.ParseFlowUploadResponse)
    ParseFlowUploadResponseOrBuilder {
  private static final long serialVersionUID = 0L;

  // Use ParseFlowUploadResponse.newBuilder() to construct.
  private ParseFlowUploadResponse(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
    // The superclass constructor takes the builder's unknown fields; the declared fields are
    // filled in afterwards by the builder's buildPartial methods, not here.
    super(builder);
  }

  /**
   * Sets every field to its empty default; used for DEFAULT_INSTANCE and by newInstance, so the
   * default instance has flow type number 0, no map, empty lists and default strings.
   */
  private ParseFlowUploadResponse() {
    flowType_ = 0;
    inputNodes_ = java.util.Collections.emptyList();
    outputNodes_ = java.util.Collections.emptyList();
    flowVersion_ = "";
    flowGraphImageDataId_ = "";
    flowThumbnailDataId_ = "";
    flowReducedDataId_ = "";
    connectionIdsUsedInFlow_ = com.google.protobuf.LazyStringArrayList.emptyList();
  }

  @SuppressWarnings({"unused"})
  @Override
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Reflection hook on the superclass that needs a blank instance of this type; the parameter
    // exists only to select this overload.
    return new ParseFlowUploadResponse();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    // The descriptor is held by FlowDocumentServiceOuterClass; the nested Builder returns the same
    // descriptor object.
    return FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_ParseFlowUploadResponse_descriptor;
  }

  @SuppressWarnings({"rawtypes"})
  @Override
  protected com.google.protobuf.MapFieldReflectionAccessor internalGetMapFieldReflection(
      int number) {
    // Only field 2 is a map field, so reflection asking for any other number is a programming
    // error and fails at once with the number in the message.
    switch (number) {
      case 2:
        return internalGetFlowConnections();
      default:
        throw new RuntimeException(
            "Invalid map field number: " + number);
    }
  }
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the reflection accessors to this class and its Builder
    // before the table is returned.
    return FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_ParseFlowUploadResponse_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ParseFlowUploadResponse.class, ParseFlowUploadResponse.Builder.class);
  }

  public static final int FLOW_TYPE_FIELD_NUMBER = 1;
  private int flowType_ = 0;
  /**
   * Returns the raw wire number, which can be a number that FlowType has no constant for.
   */
  @Override public int getFlowTypeValue() {
    return flowType_;
  }
  @Override public FlowType getFlowType() {
    // forNumber returns null for a number with no FlowType constant; that case is reported as
    // UNRECOGNIZED while getFlowTypeValue still gives the raw number, so a value read from the
    // wire is never lost.
    FlowType result = FlowType.forNumber(flowType_);
    return result == null ? FlowType.UNRECOGNIZED : result;
  }

  public static final int FLOW_CONNECTIONS_FIELD_NUMBER = 2;
  /**
   * Nested holder class, so the default entry is built only when the map field is first
   * serialized, parsed or read through internalGetFlowConnections.
   */
  private static final class FlowConnectionsDefaultEntryHolder {
    /**
     * Template entry with key type STRING and value type MESSAGE, defaulting to the empty
     * FlowDataConnection; every map entry is parsed, measured and written through this template.
     */
    static final com.google.protobuf.MapEntry<
        String, FlowDataConnection> defaultEntry =
            com.google.protobuf.MapEntry
            .<String, FlowDataConnection>newDefaultInstance(
                FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_ParseFlowUploadResponse_FlowConnectionsEntry_descriptor, 
                com.google.protobuf.WireFormat.FieldType.STRING,
                "",
                com.google.protobuf.WireFormat.FieldType.MESSAGE,
                FlowDataConnection.getDefaultInstance());
  }
  /**
   * Stays null when the builder never marked the map field; internalGetFlowConnections stands in
   * an empty map in that case.
   */
  @SuppressWarnings("serial")
  private com.google.protobuf.MapField<
      String, FlowDataConnection> flowConnections_;
  private com.google.protobuf.MapField<String, FlowDataConnection>
  internalGetFlowConnections() {
    // A null field is answered with an empty map field instead of being assigned, so every reader
    // can call getMap without a null check.
    if (flowConnections_ == null) {
      return com.google.protobuf.MapField.emptyMapField(
          FlowConnectionsDefaultEntryHolder.defaultEntry);
    }
    return flowConnections_;
  }

  @Override
  public int getFlowConnectionsCount() {
    // Counts the entries of the map view; with a null field the answer is 0.
    return internalGetFlowConnections().getMap().size();
  }
  @Override
  public boolean containsFlowConnections(
      String key) {
    // Null keys are rejected before the lookup, so a null key fails even on an empty map instead
    // of returning false.
    if (key == null) { throw new NullPointerException("map key"); }
    return internalGetFlowConnections().getMap().containsKey(key);
  }
  /**
   * Use {@link #getFlowConnectionsMap()} instead.
   */
  @Override
  @Deprecated
  public java.util.Map<String, FlowDataConnection> getFlowConnections() {
    return getFlowConnectionsMap();
  }
  @Override
  public java.util.Map<String, FlowDataConnection> getFlowConnectionsMap() {
    // Returns the map view of the field itself; this class offers no method to change it.
    return internalGetFlowConnections().getMap();
  }
  @Override
  public FlowDataConnection getFlowConnectionsOrDefault(
      String key,
      FlowDataConnection defaultValue) {
    if (key == null) { throw new NullPointerException("map key"); }
    java.util.Map<String, FlowDataConnection> map =
        internalGetFlowConnections().getMap();
    // containsKey is checked first so that defaultValue is returned only when the key is absent.
    return map.containsKey(key) ? map.get(key) : defaultValue;
  }
  @Override
  public FlowDataConnection getFlowConnectionsOrThrow(
      String key) {
    if (key == null) { throw new NullPointerException("map key"); }
    java.util.Map<String, FlowDataConnection> map =
        internalGetFlowConnections().getMap();
    if (!map.containsKey(key)) {
      // A missing key throws IllegalArgumentException with no message; callers that expect absence
      // should use getFlowConnectionsOrDefault.
      throw new IllegalArgumentException();
    }
    return map.get(key);
  }

  public static final int INPUT_NODES_FIELD_NUMBER = 3;
  /**
   * Set by Builder.buildPartialRepeatedFields to either an unmodifiable list, a list shared from
   * another message, or the list built by the field builder.
   */
  private java.util.List<InputNode> inputNodes_;
  @Override
  public java.util.List<InputNode> getInputNodesList() {
    // Returns the field itself, not a copy; the builder only hands over lists it has made
    // unmodifiable or that came from a built message.
    return inputNodes_;
  }
  @Override
  public java.util.List<? extends InputNodeOrBuilder>
      getInputNodesOrBuilderList() {
    // Every InputNode is also an InputNodeOrBuilder, so the same list serves both views.
    return inputNodes_;
  }
  @Override
  public int getInputNodesCount() {
    return inputNodes_.size();
  }
  @Override
  public InputNode getInputNodes(int index) {
    // An index outside 0 to count minus 1 throws from the list's get.
    return inputNodes_.get(index);
  }
  @Override
  public InputNodeOrBuilder getInputNodesOrBuilder(
      int index) {
    return inputNodes_.get(index);
  }

  public static final int OUTPUT_NODES_FIELD_NUMBER = 4;
  /**
   * Same handling as inputNodes_, for field 4.
   */
  private java.util.List<OutputNode> outputNodes_;
  @Override
  public java.util.List<OutputNode> getOutputNodesList() {
    // Returns the field itself, not a copy, exactly as getInputNodesList does.
    return outputNodes_;
  }
  @Override
  public java.util.List<? extends OutputNodeOrBuilder>
      getOutputNodesOrBuilderList() {
    return outputNodes_;
  }
  @Override
  public int getOutputNodesCount() {
    return outputNodes_.size();
  }
  @Override
  public OutputNode getOutputNodes(int index) {
    // An index out of range throws from the list's get.
    return outputNodes_.get(index);
  }
  @Override
  public OutputNodeOrBuilder getOutputNodesOrBuilder(
      int index) {
    return outputNodes_.get(index);
  }

  public static final int FLOW_VERSION_FIELD_NUMBER = 5;
  /**
   * Holds either a String or a ByteString; the getters below convert between the two forms on
   * demand and cache the result in this field.
   */
  @SuppressWarnings("serial")
  private volatile Object flowVersion_ = "";
  @Override
  public String getFlowVersion() {
    // Reads the field once into a local so the check and the cast see the same object even if
    // another thread swaps the form.
    Object ref = flowVersion_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      // A ByteString gets here when the builder stored bytes via setFlowVersionBytes; converting
      // once and writing the String back means later calls skip the decoding, and volatile makes
      // the cached form visible to other threads.
      String s = bs.toStringUtf8();
      flowVersion_ = s;
      return s;
    }
  }
  @Override
  public com.google.protobuf.ByteString
      getFlowVersionBytes() {
    // The reverse cache: the UTF-8 bytes of a String are computed once and stored, so repeated
    // serialization of the same message does not re-encode.
    Object ref = flowVersion_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      flowVersion_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int FLOW_GRAPH_IMAGE_DATA_ID_FIELD_NUMBER = 6;
  /**
   * Same String-or-ByteString caching as flowVersion_, for field 6.
   */
  @SuppressWarnings("serial")
  private volatile Object flowGraphImageDataId_ = "";
  @Override
  public String getFlowGraphImageDataId() {
    Object ref = flowGraphImageDataId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      // Decodes once and caches the String, as getFlowVersion does.
      String s = bs.toStringUtf8();
      flowGraphImageDataId_ = s;
      return s;
    }
  }
  @Override
  public com.google.protobuf.ByteString
      getFlowGraphImageDataIdBytes() {
    Object ref = flowGraphImageDataId_;
    if (ref instanceof String) {
      // Encodes once and caches the bytes, as getFlowVersionBytes does.
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      flowGraphImageDataId_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int FLOW_THUMBNAIL_DATA_ID_FIELD_NUMBER = 7;
  /**
   * Same String-or-ByteString caching as flowVersion_, for field 7.
   */
  @SuppressWarnings("serial")
  private volatile Object flowThumbnailDataId_ = "";
  @Override
  public String getFlowThumbnailDataId() {
    Object ref = flowThumbnailDataId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      // Decodes once and caches the String.
      String s = bs.toStringUtf8();
      flowThumbnailDataId_ = s;
      return s;
    }
  }
  @Override
  public com.google.protobuf.ByteString
      getFlowThumbnailDataIdBytes() {
    Object ref = flowThumbnailDataId_;
    if (ref instanceof String) {
      // Encodes once and caches the bytes.
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      flowThumbnailDataId_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int FLOW_REDUCED_DATA_ID_FIELD_NUMBER = 8;
  /**
   * Same String-or-ByteString caching as flowVersion_, for field 8.
   */
  @SuppressWarnings("serial")
  private volatile Object flowReducedDataId_ = "";
  @Override
  public String getFlowReducedDataId() {
    Object ref = flowReducedDataId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      // Decodes once and caches the String.
      String s = bs.toStringUtf8();
      flowReducedDataId_ = s;
      return s;
    }
  }
  @Override
  public com.google.protobuf.ByteString
      getFlowReducedDataIdBytes() {
    Object ref = flowReducedDataId_;
    if (ref instanceof String) {
      // Encodes once and caches the bytes.
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      flowReducedDataId_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int CONNECTION_IDS_USED_IN_FLOW_FIELD_NUMBER = 9;
  /**
   * Each element is stored as a String or ByteString and converted on access; the builder makes
   * the list immutable before sharing it with a message.
   */
  @SuppressWarnings("serial")
  private com.google.protobuf.LazyStringArrayList connectionIdsUsedInFlow_ =
      com.google.protobuf.LazyStringArrayList.emptyList();
  /**
   * @return A list containing the connectionIdsUsedInFlow.
   */
  public com.google.protobuf.ProtocolStringList
      getConnectionIdsUsedInFlowList() {
    // Returns the field itself; the builder calls makeImmutable before handing the list to a
    // message.
    return connectionIdsUsedInFlow_;
  }
  /**
   * @return The count of connectionIdsUsedInFlow.
   */
  public int getConnectionIdsUsedInFlowCount() {
    return connectionIdsUsedInFlow_.size();
  }
  /**
   * @param index The index of the element to return.
   * @return The connectionIdsUsedInFlow at the given index.
   */
  public String getConnectionIdsUsedInFlow(int index) {
    return connectionIdsUsedInFlow_.get(index);
  }
  /**
   * @param index The index of the value to return.
   * @return The bytes of the connectionIdsUsedInFlow at the given index.
   */
  public com.google.protobuf.ByteString
      getConnectionIdsUsedInFlowBytes(int index) {
    // Gives the element's UTF-8 bytes, converting a String element when needed.
    return connectionIdsUsedInFlow_.getByteString(index);
  }

  /**
   * Cache for isInitialized: -1 means not yet computed, 1 true, 0 false.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    // Later calls answer from the cached byte without re-checking.
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is checked here, so the first call stores 1 and returns true; build therefore
    // accepts any content of this message.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // The enum is written only when its number differs from that of FlowType.TFL, so a message
    // holding that number emits no field 1 and a parser restores the value from its own default.
    if (flowType_ != FlowType.TFL.getNumber()) {
      output.writeEnum(1, flowType_);
    }
    // Writes each map entry as its own length-delimited field 2 record, encoded through the
    // default entry template.
    com.google.protobuf.GeneratedMessageV3
      .serializeStringMapTo(
        output,
        internalGetFlowConnections(),
        FlowConnectionsDefaultEntryHolder.defaultEntry,
        2);
    // Each node is written as a separate field 3 record in list order, which is how the parser
    // rebuilds the list order.
    for (int i = 0; i < inputNodes_.size(); i++) {
      output.writeMessage(3, inputNodes_.get(i));
    }
    for (int i = 0; i < outputNodes_.size(); i++) {
      output.writeMessage(4, outputNodes_.get(i));
    }
    // isStringEmpty accepts either stored form, so an empty string is skipped whether it is held
    // as a String or as a ByteString.
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(flowVersion_)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 5, flowVersion_);
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(flowGraphImageDataId_)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 6, flowGraphImageDataId_);
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(flowThumbnailDataId_)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 7, flowThumbnailDataId_);
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(flowReducedDataId_)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 8, flowReducedDataId_);
    }
    // getRaw passes the stored String or ByteString as it is, avoiding a conversion just for
    // writing.
    for (int i = 0; i < connectionIdsUsedInFlow_.size(); i++) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 9, connectionIdsUsedInFlow_.getRaw(i));
    }
    // Unknown fields kept from parsing are written last, so fields this class does not know
    // survive a parse and write round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is inherited; -1 means not yet computed, any other value is returned without
    // walking the fields again.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // Mirrors the check in writeTo; the computed size must match exactly what writeTo emits.
    if (flowType_ != FlowType.TFL.getNumber()) {
      size += com.google.protobuf.CodedOutputStream
        .computeEnumSize(1, flowType_);
    }
    // Each map entry is rebuilt as a MapEntry just to measure it, so the cost grows with the
    // number of entries on the first call.
    for (java.util.Map.Entry<String, FlowDataConnection> entry
         : internalGetFlowConnections().getMap().entrySet()) {
      com.google.protobuf.MapEntry<String, FlowDataConnection>
      flowConnections__ = FlowConnectionsDefaultEntryHolder.defaultEntry.newBuilderForType()
          .setKey(entry.getKey())
          .setValue(entry.getValue())
          .build();
      size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, flowConnections__);
    }
    for (int i = 0; i < inputNodes_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, inputNodes_.get(i));
    }
    for (int i = 0; i < outputNodes_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(4, outputNodes_.get(i));
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(flowVersion_)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(5, flowVersion_);
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(flowGraphImageDataId_)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(6, flowGraphImageDataId_);
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(flowThumbnailDataId_)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(7, flowThumbnailDataId_);
    }
    if (!com.google.protobuf.GeneratedMessageV3.isStringEmpty(flowReducedDataId_)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(8, flowReducedDataId_);
    }
    {
      // Repeated strings are counted in two parts: the length-prefixed payload of each element,
      // then one tag byte per element.
      int dataSize = 0;
      for (int i = 0; i < connectionIdsUsedInFlow_.size(); i++) {
        // computeStringSizeNoTag counts the varint length prefix plus the UTF-8 bytes; for ids
        // "ab" and "xyz" that is 1+2 and 1+3, so dataSize is 7.
        dataSize += computeStringSizeNoTag(connectionIdsUsedInFlow_.getRaw(i));
      }
      size += dataSize;
      // Field 9 with wire type 2 has tag 74, which fits in one varint byte, hence 1 per element;
      // with the two ids above the total for the field is 7 + 2 = 9.
      size += 1 * getConnectionIdsUsedInFlowList().size();
    }
    size += getUnknownFields().getSerializedSize();
    // Cached so later calls, including the length prefix written when this message is nested, do
    // not recompute.
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // A fast path for the same object; the field checks below would also return true.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof ParseFlowUploadResponse)) {
      // Non-matching types are handed to the superclass comparison instead of returning false
      // directly.
      return super.equals(obj);
    }
    ParseFlowUploadResponse other = (ParseFlowUploadResponse) obj;

    // Compares raw numbers, so two different unrecognized flow types are unequal even though both
    // report UNRECOGNIZED.
    if (flowType_ != other.flowType_) return false;
    if (!internalGetFlowConnections().equals(
        other.internalGetFlowConnections())) return false;
    if (!getInputNodesList()
        .equals(other.getInputNodesList())) return false;
    if (!getOutputNodesList()
        .equals(other.getOutputNodesList())) return false;
    // Compares through the getters, so a value held as a String equals the same value held as
    // ByteString in the other message.
    if (!getFlowVersion()
        .equals(other.getFlowVersion())) return false;
    if (!getFlowGraphImageDataId()
        .equals(other.getFlowGraphImageDataId())) return false;
    if (!getFlowThumbnailDataId()
        .equals(other.getFlowThumbnailDataId())) return false;
    if (!getFlowReducedDataId()
        .equals(other.getFlowReducedDataId())) return false;
    if (!getConnectionIdsUsedInFlowList()
        .equals(other.getConnectionIdsUsedInFlowList())) return false;
    // Unknown fields take part in equality, so two messages with the same known fields but
    // different unknown data are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // memoizedHashCode 0 means not computed; a hash that happens to be 0 is recomputed on each
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixes in the descriptor, then for each included field its number and its value, with
    // different multipliers so field positions affect the result.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + FLOW_TYPE_FIELD_NUMBER;
    hash = (53 * hash) + flowType_;
    // The map, both node lists and the id list add to the hash only when non-empty, while the enum
    // and the four strings are always mixed in.
    if (!internalGetFlowConnections().getMap().isEmpty()) {
      hash = (37 * hash) + FLOW_CONNECTIONS_FIELD_NUMBER;
      hash = (53 * hash) + internalGetFlowConnections().hashCode();
    }
    if (getInputNodesCount() > 0) {
      hash = (37 * hash) + INPUT_NODES_FIELD_NUMBER;
      hash = (53 * hash) + getInputNodesList().hashCode();
    }
    if (getOutputNodesCount() > 0) {
      hash = (37 * hash) + OUTPUT_NODES_FIELD_NUMBER;
      hash = (53 * hash) + getOutputNodesList().hashCode();
    }
    hash = (37 * hash) + FLOW_VERSION_FIELD_NUMBER;
    hash = (53 * hash) + getFlowVersion().hashCode();
    hash = (37 * hash) + FLOW_GRAPH_IMAGE_DATA_ID_FIELD_NUMBER;
    hash = (53 * hash) + getFlowGraphImageDataId().hashCode();
    hash = (37 * hash) + FLOW_THUMBNAIL_DATA_ID_FIELD_NUMBER;
    hash = (53 * hash) + getFlowThumbnailDataId().hashCode();
    hash = (37 * hash) + FLOW_REDUCED_DATA_ID_FIELD_NUMBER;
    hash = (53 * hash) + getFlowReducedDataId().hashCode();
    if (getConnectionIdsUsedInFlowCount() > 0) {
      hash = (37 * hash) + CONNECTION_IDS_USED_IN_FLOW_FIELD_NUMBER;
      hash = (53 * hash) + getConnectionIdsUsedInFlowList().hashCode();
    }
    // Unknown fields are hashed too, matching their part in equals.
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static ParseFlowUploadResponse parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // The in-memory input forms go straight to PARSER and report malformed data as
    // InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static ParseFlowUploadResponse parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ParseFlowUploadResponse parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ParseFlowUploadResponse parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ParseFlowUploadResponse parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ParseFlowUploadResponse parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ParseFlowUploadResponse parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Stream inputs go through parseWithIOException so that read errors surface as IOException
    // rather than being wrapped as a protocol error.
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static ParseFlowUploadResponse parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static ParseFlowUploadResponse parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix first and then exactly that many bytes, so several messages can
    // be read one after another from the same stream.
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static ParseFlowUploadResponse parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }

  public static ParseFlowUploadResponse parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    // Parses from an already open CodedInputStream, reporting failures as IOException like the
    // other stream overloads.
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static ParseFlowUploadResponse parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Every new builder starts from the default instance, which toBuilder turns into a fresh empty
    // Builder without merging.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ParseFlowUploadResponse prototype) {
    // Starts empty and merges the prototype, so its fields are copied or shared under the rules of
    // mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Merging the default instance would change nothing, so that case skips the merge.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent builder is notified through onChanged when this nested builder changes.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code tableau.flowdocument.v1.ParseFlowUploadResponse}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:tableau.flowdocument.v1.ParseFlowUploadResponse)
      ParseFlowUploadResponseOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Same descriptor as the message's getDescriptor.
      return FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_ParseFlowUploadResponse_descriptor;
    }

    @SuppressWarnings({"rawtypes"})
    protected com.google.protobuf.MapFieldReflectionAccessor internalGetMapFieldReflection(
        int number) {
      // Read-only reflection access to the map; field 2 is the only map field.
      switch (number) {
        case 2:
          return internalGetFlowConnections();
        default:
          throw new RuntimeException(
              "Invalid map field number: " + number);
      }
    }
    @SuppressWarnings({"rawtypes"})
    protected com.google.protobuf.MapFieldReflectionAccessor internalGetMutableMapFieldReflection(
        int number) {
      // Mutable reflection access creates the map builder when needed and marks field 2 as set in
      // bitField0_.
      switch (number) {
        case 2:
          return internalGetMutableFlowConnections();
        default:
          throw new RuntimeException(
              "Invalid map field number: " + number);
      }
    }
    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Same accessor table as the message, bound to both classes.
      return FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_ParseFlowUploadResponse_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ParseFlowUploadResponse.class, ParseFlowUploadResponse.Builder.class);
    }

    // Construct using com.vallalor.flowdocument.v1.ParseFlowUploadResponse.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      // Used by newBuilderForType(BuilderParent) when this builder edits a message nested inside
      // another builder.
      super(parent);

    }
    @Override
    public Builder clear() {
      // Clears the unknown fields and other state kept by the superclass before resetting this
      // class's fields.
      super.clear();
      // Drops every presence and ownership bit at once; the map clear below sets the map bit
      // again, so the next build still copies an empty map.
      bitField0_ = 0;
      flowType_ = 0;
      internalGetMutableFlowConnections().clear();
      // Once a field builder exists it owns the elements, so the list is nulled and the field
      // builder emptied rather than the field builder being dropped.
      if (inputNodesBuilder_ == null) {
        inputNodes_ = java.util.Collections.emptyList();
      } else {
        inputNodes_ = null;
        inputNodesBuilder_.clear();
      }
      // The list is now the shared empty list, so the ownership bit must be off; the next add then
      // copies into a private ArrayList first.
      bitField0_ = (bitField0_ & ~0x00000004);
      if (outputNodesBuilder_ == null) {
        // Same reset as for input nodes, using ownership bit 0x8.
        outputNodes_ = java.util.Collections.emptyList();
      } else {
        outputNodes_ = null;
        outputNodesBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000008);
      flowVersion_ = "";
      flowGraphImageDataId_ = "";
      flowThumbnailDataId_ = "";
      flowReducedDataId_ = "";
      // Replacing the list, instead of clearing it, leaves any list already handed to a built
      // message untouched.
      connectionIdsUsedInFlow_ =
          com.google.protobuf.LazyStringArrayList.emptyList();
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_ParseFlowUploadResponse_descriptor;
    }

    @Override
    public ParseFlowUploadResponse getDefaultInstanceForType() {
      // The builder's default is the message default instance.
      return ParseFlowUploadResponse.getDefaultInstance();
    }

    @Override
    public ParseFlowUploadResponse build() {
      // buildPartial does the copying; the check that follows passes for any content since the
      // message's isInitialized always returns true.
      ParseFlowUploadResponse result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public ParseFlowUploadResponse buildPartial() {
      // The new message starts with field defaults and the builder's unknown fields; the two
      // helpers below overwrite what the builder holds.
      ParseFlowUploadResponse result = new ParseFlowUploadResponse(this);
      // Lists are handed over before the scalar fields; they are done on every build because they
      // have no presence bit of their own.
      buildPartialRepeatedFields(result);
      // With no bit set every scalar field, the map and the id list keep the message's defaults,
      // so copying is skipped.
      if (bitField0_ != 0) { buildPartial0(result); }
      // Marks the builder as clean so later changes again notify any parent.
      onBuilt();
      return result;
    }

    private void buildPartialRepeatedFields(ParseFlowUploadResponse result) {
      if (inputNodesBuilder_ == null) {
        // Bit 0x4 means this builder owns a private mutable list; it is wrapped as unmodifiable
        // and the bit cleared, so a later edit copies first instead of changing a list the message
        // now shares.
        if (((bitField0_ & 0x00000004) != 0)) {
          inputNodes_ = java.util.Collections.unmodifiableList(inputNodes_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        // When the bit was clear the list is already the shared empty list or one taken from
        // another message, and can be shared as is.
        result.inputNodes_ = inputNodes_;
      } else {
        // With a field builder, the message gets the list built by it.
        result.inputNodes_ = inputNodesBuilder_.build();
      }
      if (outputNodesBuilder_ == null) {
        // Same hand-over for output nodes, with ownership bit 0x8.
        if (((bitField0_ & 0x00000008) != 0)) {
          outputNodes_ = java.util.Collections.unmodifiableList(outputNodes_);
          bitField0_ = (bitField0_ & ~0x00000008);
        }
        result.outputNodes_ = outputNodes_;
      } else {
        result.outputNodes_ = outputNodesBuilder_.build();
      }
    }

    private void buildPartial0(ParseFlowUploadResponse result) {
      // Reads the bits once into a local; each bit below decides whether the matching field is
      // copied or left at its default.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.flowType_ = flowType_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        // Builds an immutable map from the map builder, turning any FlowDataConnection.Builder
        // values into messages through the converter.
        result.flowConnections_ = internalGetFlowConnections()
            .build(FlowConnectionsDefaultEntryHolder.defaultEntry);
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        // The stored object is copied as is, so the message may receive a ByteString and convert
        // it lazily in its getters.
        result.flowVersion_ = flowVersion_;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.flowGraphImageDataId_ = flowGraphImageDataId_;
      }
      if (((from_bitField0_ & 0x00000040) != 0)) {
        result.flowThumbnailDataId_ = flowThumbnailDataId_;
      }
      if (((from_bitField0_ & 0x00000080) != 0)) {
        result.flowReducedDataId_ = flowReducedDataId_;
      }
      if (((from_bitField0_ & 0x00000100) != 0)) {
        // The list is frozen before it is shared; the builder's next edit sees it as not
        // modifiable and copies it, so the built message never changes afterwards.
        connectionIdsUsedInFlow_.makeImmutable();
        result.connectionIdsUsedInFlow_ = connectionIdsUsedInFlow_;
      }
    }

    @Override
    public Builder clone() {
      // Only narrows the return type to Builder; the copy is made by the superclass.
      return super.clone();
    }
    @Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // A message of this exact type takes the typed merge below; any other Message is merged
      // field by field through reflection in the superclass.
      if (other instanceof ParseFlowUploadResponse) {
        return mergeFrom((ParseFlowUploadResponse)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ParseFlowUploadResponse other) {
      // Merging the default instance adds nothing, so it returns at once without calling
      // onChanged.
      if (other == ParseFlowUploadResponse.getDefaultInstance()) return this;
      // A zero enum number from other is not copied, so it cannot overwrite a flow type already
      // set here.
      if (other.flowType_ != 0) {
        setFlowTypeValue(other.getFlowTypeValue());
      }
      // The map merge always runs and the bit is set even when other's map is empty, so the next
      // build copies this map.
      internalGetMutableFlowConnections().mergeFrom(
          other.internalGetFlowConnections());
      bitField0_ |= 0x00000002;
      if (inputNodesBuilder_ == null) {
        // When this builder has no own elements it shares other's list without copying and clears
        // the ownership bit, so a later edit copies it first; otherwise it copies and appends.
        if (!other.inputNodes_.isEmpty()) {
          if (inputNodes_.isEmpty()) {
            inputNodes_ = other.inputNodes_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureInputNodesIsMutable();
            inputNodes_.addAll(other.inputNodes_);
          }
          onChanged();
        }
      } else {
        if (!other.inputNodes_.isEmpty()) {
          // An empty field builder is disposed and replaced by other's shared list, and is
          // recreated only when alwaysUseFieldBuilders is set; a non-empty one gets other's nodes
          // appended.
          if (inputNodesBuilder_.isEmpty()) {
            inputNodesBuilder_.dispose();
            inputNodesBuilder_ = null;
            inputNodes_ = other.inputNodes_;
            bitField0_ = (bitField0_ & ~0x00000004);
            inputNodesBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getInputNodesFieldBuilder() : null;
          } else {
            inputNodesBuilder_.addAllMessages(other.inputNodes_);
          }
        }
      }
      // Same merge as for input nodes, for output nodes and ownership bit 0x8.
      if (outputNodesBuilder_ == null) {
        if (!other.outputNodes_.isEmpty()) {
          if (outputNodes_.isEmpty()) {
            outputNodes_ = other.outputNodes_;
            bitField0_ = (bitField0_ & ~0x00000008);
          } else {
            ensureOutputNodesIsMutable();
            outputNodes_.addAll(other.outputNodes_);
          }
          onChanged();
        }
      } else {
        if (!other.outputNodes_.isEmpty()) {
          if (outputNodesBuilder_.isEmpty()) {
            outputNodesBuilder_.dispose();
            outputNodesBuilder_ = null;
            outputNodes_ = other.outputNodes_;
            bitField0_ = (bitField0_ & ~0x00000008);
            outputNodesBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getOutputNodesFieldBuilder() : null;
          } else {
            outputNodesBuilder_.addAllMessages(other.outputNodes_);
          }
        }
      }
      // Strings are taken from other only when non-empty, so a merge never clears a value here:
      // with "a" here and an empty value in other, "a" stays.
      if (!other.getFlowVersion().isEmpty()) {
        // The raw field is copied, so other's String or ByteString form carries over without
        // conversion.
        flowVersion_ = other.flowVersion_;
        bitField0_ |= 0x00000010;
        onChanged();
      }
      if (!other.getFlowGraphImageDataId().isEmpty()) {
        flowGraphImageDataId_ = other.flowGraphImageDataId_;
        bitField0_ |= 0x00000020;
        onChanged();
      }
      if (!other.getFlowThumbnailDataId().isEmpty()) {
        flowThumbnailDataId_ = other.flowThumbnailDataId_;
        bitField0_ |= 0x00000040;
        onChanged();
      }
      if (!other.getFlowReducedDataId().isEmpty()) {
        flowReducedDataId_ = other.flowReducedDataId_;
        bitField0_ |= 0x00000080;
        onChanged();
      }
      // Connection ids are appended; when this list is empty other's list is shared instead and
      // set as present, and ensureConnectionIdsUsedInFlowIsMutable copies it before any later
      // edit.
      if (!other.connectionIdsUsedInFlow_.isEmpty()) {
        if (connectionIdsUsedInFlow_.isEmpty()) {
          connectionIdsUsedInFlow_ = other.connectionIdsUsedInFlow_;
          bitField0_ |= 0x00000100;
        } else {
          ensureConnectionIdsUsedInFlowIsMutable();
          connectionIdsUsedInFlow_.addAll(other.connectionIdsUsedInFlow_);
        }
        onChanged();
      }
      // Unknown fields from other are merged, so data this class does not know is kept through
      // merges.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No field here is checked before building, so any content counts as complete.
      return true;
    }

    @Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // A null registry is rejected before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag is the field number shifted left by 3, ORed with the wire type; 0 marks the
          // end of input.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // 8 is field 1 with wire type 0 (varint).
            case 8: {
              // readEnum keeps the raw number, so a number that FlowType lacks is kept and later
              // reported as UNRECOGNIZED.
              flowType_ = input.readEnum();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            // 18 is field 2 with wire type 2; each record holds one key and value pair parsed with
            // the default entry template.
            case 18: {
              com.google.protobuf.MapEntry<String, FlowDataConnection>
              flowConnections__ = input.readMessage(
                  FlowConnectionsDefaultEntryHolder.defaultEntry.getParserForType(),
                  extensionRegistry);
              // Stored with Map.put, so when the same key appears twice the later entry wins.
              internalGetMutableFlowConnections().ensureBuilderMap().put(
                  flowConnections__.getKey(), flowConnections__.getValue());
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            // 26 is field 3 with wire type 2; each record adds one node, so the order on the wire
            // becomes the list order.
            case 26: {
              InputNode m =
                  input.readMessage(
                      InputNode.parser(),
                      extensionRegistry);
              // Appends to the private list or to the field builder, whichever currently holds the
              // elements.
              if (inputNodesBuilder_ == null) {
                ensureInputNodesIsMutable();
                inputNodes_.add(m);
              } else {
                inputNodesBuilder_.addMessage(m);
              }
              break;
            } // case 26
            // 34 is field 4 with wire type 2; handled like field 3.
            case 34: {
              OutputNode m =
                  input.readMessage(
                      OutputNode.parser(),
                      extensionRegistry);
              if (outputNodesBuilder_ == null) {
                ensureOutputNodesIsMutable();
                outputNodes_.add(m);
              } else {
                outputNodesBuilder_.addMessage(m);
              }
              break;
            } // case 34
            // 42, 50, 58 and 66 are fields 5 to 8 with wire type 2; a field that repeats keeps its
            // last value.
            case 42: {
              // readStringRequireUtf8 fails with a protocol error on bytes that are not valid
              // UTF-8.
              flowVersion_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000010;
              break;
            } // case 42
            case 50: {
              flowGraphImageDataId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000020;
              break;
            } // case 50
            case 58: {
              flowThumbnailDataId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000040;
              break;
            } // case 58
            case 66: {
              flowReducedDataId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000080;
              break;
            } // case 66
            // 74 is field 9 with wire type 2; each record appends one id, so repeated records
            // build up the list.
            case 74: {
              String s = input.readStringRequireUtf8();
              ensureConnectionIdsUsedInFlowIsMutable();
              connectionIdsUsedInFlow_.add(s);
              break;
            } // case 74
            default: {
              // Unrecognized tags are stored as unknown fields; a false return means an end-group
              // tag, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // unwrapIOException rethrows an underlying IOException when the protocol error wraps one.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder learns about the fields read before
        // the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bits: 0x1 flow type, 0x2 map, 0x4 and 0x8 mean this builder owns a mutable input or output
     * node list, 0x10 to 0x80 the four strings, 0x100 the id list.
     */
    private int bitField0_;

    private int flowType_ = 0;
    /**
     * @return The enum numeric value on the wire for flowType.
     */
    @Override public int getFlowTypeValue() {
      return flowType_;
    }
    /**
     * @param value The enum numeric value on the wire for flowType to set.
     * @return This builder for chaining.
     */
    public Builder setFlowTypeValue(int value) {
      // Any int is accepted, including numbers FlowType has no constant for.
      flowType_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * @return The flowType.
     */
    @Override
    public FlowType getFlowType() {
      FlowType result = FlowType.forNumber(flowType_);
      return result == null ? FlowType.UNRECOGNIZED : result;
    }
    /**
     * @param value The flowType to set.
     * @return This builder for chaining.
     */
    public Builder setFlowType(FlowType value) {
      // Null is rejected; the enum's number is stored, not the constant.
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000001;
      flowType_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearFlowType() {
      bitField0_ = (bitField0_ & ~0x00000001);
      // Resets to number 0 and clears the bit, so the next build keeps the message default.
      flowType_ = 0;
      onChanged();
      return this;
    }

    private static final class FlowConnectionsConverter implements com.google.protobuf.MapFieldBuilder.Converter<String, FlowDataConnectionOrBuilder, FlowDataConnection> {
      /**
       * Map values in the builder may be messages or builders; a message is returned as is and a
       * builder is built into a message.
       */
      @Override
      public FlowDataConnection build(FlowDataConnectionOrBuilder val) {
        if (val instanceof FlowDataConnection) { return (FlowDataConnection) val; }
        return ((FlowDataConnection.Builder) val).build();
      }

      @Override
      public com.google.protobuf.MapEntry<String, FlowDataConnection> defaultEntry() {
        // Supplies the same template entry the message uses for encoding.
        return FlowConnectionsDefaultEntryHolder.defaultEntry;
      }
    };
    /**
     * Stateless, so one instance serves every map builder.
     */
    private static final FlowConnectionsConverter flowConnectionsConverter = new FlowConnectionsConverter();

    private com.google.protobuf.MapFieldBuilder<
        String, FlowDataConnectionOrBuilder, FlowDataConnection, FlowDataConnection.Builder> flowConnections_;
    private com.google.protobuf.MapFieldBuilder<String, FlowDataConnectionOrBuilder, FlowDataConnection, FlowDataConnection.Builder>
        internalGetFlowConnections() {
      // Read paths get a throwaway empty builder that is not stored, so reading never creates the
      // field or sets its bit.
      if (flowConnections_ == null) {
        return new com.google.protobuf.MapFieldBuilder<>(flowConnectionsConverter);
      }
      return flowConnections_;
    }
    private com.google.protobuf.MapFieldBuilder<String, FlowDataConnectionOrBuilder, FlowDataConnection, FlowDataConnection.Builder>
        internalGetMutableFlowConnections() {
      // The field is created on first mutable access; every call marks the map bit and calls
      // onChanged.
      if (flowConnections_ == null) {
        flowConnections_ = new com.google.protobuf.MapFieldBuilder<>(flowConnectionsConverter);
      }
      bitField0_ |= 0x00000002;
      onChanged();
      return flowConnections_;
    }
    public int getFlowConnectionsCount() {
      // ensureBuilderMap gives the map holding messages or builders; on a null field it is an
      // empty throwaway.
      return internalGetFlowConnections().ensureBuilderMap().size();
    }
    @Override
    public boolean containsFlowConnections(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      return internalGetFlowConnections().ensureBuilderMap().containsKey(key);
    }
    /**
     * Use {@link #getFlowConnectionsMap()} instead.
     */
    @Override
    @Deprecated
    public java.util.Map<String, FlowDataConnection> getFlowConnections() {
      return getFlowConnectionsMap();
    }
    @Override
    public java.util.Map<String, FlowDataConnection> getFlowConnectionsMap() {
      // getImmutableMap builds any builder values into messages for the returned view.
      return internalGetFlowConnections().getImmutableMap();
    }
    @Override
    public FlowDataConnection getFlowConnectionsOrDefault(
        String key,
        FlowDataConnection defaultValue) {
      if (key == null) { throw new NullPointerException("map key"); }
      // Goes through the mutable accessor, so even this lookup creates the map field, sets its bit
      // and calls onChanged.
      java.util.Map<String, FlowDataConnectionOrBuilder> map = internalGetMutableFlowConnections().ensureBuilderMap();
      // A stored builder is built into a message on each call, so the result reflects that
      // builder's current content.
      return map.containsKey(key) ? flowConnectionsConverter.build(map.get(key)) : defaultValue;
    }
    @Override
    public FlowDataConnection getFlowConnectionsOrThrow(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      // Same mutable access as getFlowConnectionsOrDefault; a missing key throws
      // IllegalArgumentException without a message.
      java.util.Map<String, FlowDataConnectionOrBuilder> map = internalGetMutableFlowConnections().ensureBuilderMap();
      if (!map.containsKey(key)) {
        throw new IllegalArgumentException();
      }
      return flowConnectionsConverter.build(map.get(key));
    }

    public Builder clearFlowConnections() {
      // The bit is cleared first, but the mutable accessor on the next line sets it again, so an
      // empty map is still copied into the next build.
      bitField0_ = (bitField0_ & ~0x00000002);
      internalGetMutableFlowConnections().clear();
      return this;
    }

    public Builder removeFlowConnections(
        String key) {
      // Null keys are rejected; removing an absent key has no effect.
      if (key == null) { throw new NullPointerException("map key"); }
      internalGetMutableFlowConnections().ensureBuilderMap()
          .remove(key);
      return this;
    }
    /**
     * Use alternate mutation accessors instead.
     */
    @Deprecated
    public java.util.Map<String, FlowDataConnection>
    getMutableFlowConnections() {
      // Marks the map present and returns ensureMessageMap, a message-valued view that callers may
      // change directly.
      bitField0_ |= 0x00000002;
      return internalGetMutableFlowConnections().ensureMessageMap();
    }
    public Builder putFlowConnections(
        String key,
        FlowDataConnection value) {
      // Both key and value must be non-null; an existing entry with the same key is replaced.
      if (key == null) { throw new NullPointerException("map key"); }
      if (value == null) { throw new NullPointerException("map value"); }
      internalGetMutableFlowConnections().ensureBuilderMap()
          .put(key, value);
      bitField0_ |= 0x00000002;
      return this;
    }

    public Builder putAllFlowConnections(
        java.util.Map<String, FlowDataConnection> values) {
      // Every entry is checked before any is inserted, so one null key or value leaves the map
      // unchanged.
      for (java.util.Map.Entry<String, FlowDataConnection> e : values.entrySet()) {
        if (e.getKey() == null || e.getValue() == null) {
          throw new NullPointerException();
        }
      }
      internalGetMutableFlowConnections().ensureBuilderMap()
          .putAll(values);
      bitField0_ |= 0x00000002;
      return this;
    }
    /**
     * Returns a builder stored under the key, so changes made through it appear in the next build
     * via the converter.
     */
    public FlowDataConnection.Builder putFlowConnectionsBuilderIfAbsent(
        String key) {
      java.util.Map<String, FlowDataConnectionOrBuilder> builderMap = internalGetMutableFlowConnections().ensureBuilderMap();
      FlowDataConnectionOrBuilder entry = builderMap.get(key);
      // An absent key gets a new empty FlowDataConnection builder stored under it.
      if (entry == null) {
        entry = FlowDataConnection.newBuilder();
        builderMap.put(key, entry);
      }
      // A stored message is swapped for its builder, so callers always edit a builder that lives
      // in the map.
      if (entry instanceof FlowDataConnection) {
        entry = ((FlowDataConnection) entry).toBuilder();
        builderMap.put(key, entry);
      }
      return (FlowDataConnection.Builder) entry;
    }

    /**
     * Starts as the shared empty list; bit 0x4 set means it has been replaced by a private
     * ArrayList this builder may change.
     */
    private java.util.List<InputNode> inputNodes_ =
      java.util.Collections.emptyList();
    private void ensureInputNodesIsMutable() {
      // Copy-on-write: a list that is shared or empty is copied into a new ArrayList once, after
      // which edits go straight to it.
      if (!((bitField0_ & 0x00000004) != 0)) {
        inputNodes_ = new java.util.ArrayList<InputNode>(inputNodes_);
        bitField0_ |= 0x00000004;
       }
    }

    /**
     * Null until element builders are first requested; once created it holds every element and
     * inputNodes_ is null.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        InputNode, InputNode.Builder, InputNodeOrBuilder> inputNodesBuilder_;

    public java.util.List<InputNode> getInputNodesList() {
      if (inputNodesBuilder_ == null) {
        // Callers get an unmodifiable view, so list changes must go through the builder's methods.
        return java.util.Collections.unmodifiableList(inputNodes_);
      } else {
        return inputNodesBuilder_.getMessageList();
      }
    }
    public int getInputNodesCount() {
      if (inputNodesBuilder_ == null) {
        // Answers from whichever holder owns the elements at the moment.
        return inputNodes_.size();
      } else {
        return inputNodesBuilder_.getCount();
      }
    }
    public InputNode getInputNodes(int index) {
      if (inputNodesBuilder_ == null) {
        return inputNodes_.get(index);
      } else {
        return inputNodesBuilder_.getMessage(index);
      }
    }
    public Builder setInputNodes(
        int index, InputNode value) {
      // Null is checked on the list path before the list is copied, so a null value leaves the
      // list unshared.
      if (inputNodesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureInputNodesIsMutable();
        inputNodes_.set(index, value);
        onChanged();
      } else {
        inputNodesBuilder_.setMessage(index, value);
      }
      return this;
    }
    public Builder setInputNodes(
        int index, InputNode.Builder builderForValue) {
      if (inputNodesBuilder_ == null) {
        ensureInputNodesIsMutable();
        // The given builder is built right away, so later edits to that builder do not reach this
        // list.
        inputNodes_.set(index, builderForValue.build());
        onChanged();
      } else {
        inputNodesBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * Appends at the end; the list path rejects null before making the list mutable.
     */
    public Builder addInputNodes(InputNode value) {
      if (inputNodesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureInputNodesIsMutable();
        inputNodes_.add(value);
        onChanged();
      } else {
        inputNodesBuilder_.addMessage(value);
      }
      return this;
    }
    public Builder addInputNodes(
        int index, InputNode value) {
      if (inputNodesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureInputNodesIsMutable();
        // Inserts at index, shifting later nodes; an index above the count throws from the list.
        inputNodes_.add(index, value);
        onChanged();
      } else {
        inputNodesBuilder_.addMessage(index, value);
      }
      return this;
    }
    public Builder addInputNodes(
        InputNode.Builder builderForValue) {
      if (inputNodesBuilder_ == null) {
        ensureInputNodesIsMutable();
        // Builds the given builder now, so later edits to it are not seen here.
        inputNodes_.add(builderForValue.build());
        onChanged();
      } else {
        inputNodesBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    public Builder addInputNodes(
        int index, InputNode.Builder builderForValue) {
      if (inputNodesBuilder_ == null) {
        ensureInputNodesIsMutable();
        inputNodes_.add(index, builderForValue.build());
        onChanged();
      } else {
        inputNodesBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addAllInputNodes(
        Iterable<? extends InputNode> values) {
      // The list is made mutable first, then the values are appended in iteration order.
      if (inputNodesBuilder_ == null) {
        ensureInputNodesIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, inputNodes_);
        onChanged();
      } else {
        inputNodesBuilder_.addAllMessages(values);
      }
      return this;
    }
    public Builder clearInputNodes() {
      if (inputNodesBuilder_ == null) {
        // Replaces the list with the shared empty list and clears the ownership bit, so lists
        // already handed to built messages are untouched.
        inputNodes_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
      } else {
        // With a field builder the elements are cleared inside it and the field builder is kept.
        inputNodesBuilder_.clear();
      }
      return this;
    }
    public Builder removeInputNodes(int index) {
      if (inputNodesBuilder_ == null) {
        ensureInputNodesIsMutable();
        // Removes the node at index and shifts later ones down; an out-of-range index throws.
        inputNodes_.remove(index);
        onChanged();
      } else {
        inputNodesBuilder_.remove(index);
      }
      return this;
    }
    public InputNode.Builder getInputNodesBuilder(
        int index) {
      // Forces the switch to a field builder, which stays in use for the rest of this builder's
      // life.
      return getInputNodesFieldBuilder().getBuilder(index);
    }
    public InputNodeOrBuilder getInputNodesOrBuilder(
        int index) {
      if (inputNodesBuilder_ == null) {
        // Without a field builder the stored message itself is returned as its own read view.
        return inputNodes_.get(index);  } else {
        return inputNodesBuilder_.getMessageOrBuilder(index);
      }
    }
    public java.util.List<? extends InputNodeOrBuilder>
         getInputNodesOrBuilderList() {
      if (inputNodesBuilder_ != null) {
        // With a field builder the list mixes messages and live builders; otherwise an
        // unmodifiable view of the messages is returned.
        return inputNodesBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(inputNodes_);
      }
    }
    public InputNode.Builder addInputNodesBuilder() {
      // Appends an empty node and returns its builder; its changes are taken in at the next build.
      return getInputNodesFieldBuilder().addBuilder(
          InputNode.getDefaultInstance());
    }
    public InputNode.Builder addInputNodesBuilder(
        int index) {
      // Inserts an empty node at index and returns its builder.
      return getInputNodesFieldBuilder().addBuilder(
          index, InputNode.getDefaultInstance());
    }
    public java.util.List<InputNode.Builder>
         getInputNodesBuilderList() {
      // Switches to field builder mode and returns a builder for every element.
      return getInputNodesFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilderV3<
        InputNode, InputNode.Builder, InputNodeOrBuilder>
        getInputNodesFieldBuilder() {
      // Created lazily from the current list, passing whether this builder owns that list and
      // whether it is clean; the list is then nulled so the field builder is the only holder.
      if (inputNodesBuilder_ == null) {
        inputNodesBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            InputNode, InputNode.Builder, InputNodeOrBuilder>(
                inputNodes_,
                ((bitField0_ & 0x00000004) != 0),
                getParentForChildren(),
                isClean());
        inputNodes_ = null;
      }
      return inputNodesBuilder_;
    }

    /**
     * Same copy-on-write scheme as inputNodes_, with ownership bit 0x8.
     */
    private java.util.List<OutputNode> outputNodes_ =
      java.util.Collections.emptyList();
    private void ensureOutputNodesIsMutable() {
      // Copies a shared or empty list into a private ArrayList once, then sets the bit.
      if (!((bitField0_ & 0x00000008) != 0)) {
        outputNodes_ = new java.util.ArrayList<OutputNode>(outputNodes_);
        bitField0_ |= 0x00000008;
       }
    }

    /**
     * Null until element builders are first requested; after that outputNodes_ is null.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        OutputNode, OutputNode.Builder, OutputNodeOrBuilder> outputNodesBuilder_;

    public java.util.List<OutputNode> getOutputNodesList() {
      if (outputNodesBuilder_ == null) {
        // An unmodifiable view, so changes go through the builder's methods.
        return java.util.Collections.unmodifiableList(outputNodes_);
      } else {
        return outputNodesBuilder_.getMessageList();
      }
    }
    public int getOutputNodesCount() {
      if (outputNodesBuilder_ == null) {
        // Answers from whichever holder owns the elements.
        return outputNodes_.size();
      } else {
        return outputNodesBuilder_.getCount();
      }
    }
    public OutputNode getOutputNodes(int index) {
      if (outputNodesBuilder_ == null) {
        return outputNodes_.get(index);
      } else {
        return outputNodesBuilder_.getMessage(index);
      }
    }
    public Builder setOutputNodes(
        int index, OutputNode value) {
      // Null is rejected on the list path before copying.
      if (outputNodesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureOutputNodesIsMutable();
        outputNodes_.set(index, value);
        onChanged();
      } else {
        outputNodesBuilder_.setMessage(index, value);
      }
      return this;
    }
    public Builder setOutputNodes(
        int index, OutputNode.Builder builderForValue) {
      if (outputNodesBuilder_ == null) {
        ensureOutputNodesIsMutable();
        // Builds the given builder now; later edits to it are not seen.
        outputNodes_.set(index, builderForValue.build());
        onChanged();
      } else {
        outputNodesBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * Appends at the end; the list path rejects null first.
     */
    public Builder addOutputNodes(OutputNode value) {
      if (outputNodesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureOutputNodesIsMutable();
        outputNodes_.add(value);
        onChanged();
      } else {
        outputNodesBuilder_.addMessage(value);
      }
      return this;
    }
    public Builder addOutputNodes(
        int index, OutputNode value) {
      if (outputNodesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureOutputNodesIsMutable();
        // Inserts at index, shifting later nodes.
        outputNodes_.add(index, value);
        onChanged();
      } else {
        outputNodesBuilder_.addMessage(index, value);
      }
      return this;
    }
    public Builder addOutputNodes(
        OutputNode.Builder builderForValue) {
      if (outputNodesBuilder_ == null) {
        ensureOutputNodesIsMutable();
        // Builds the given builder now.
        outputNodes_.add(builderForValue.build());
        onChanged();
      } else {
        outputNodesBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    public Builder addOutputNodes(
        int index, OutputNode.Builder builderForValue) {
      if (outputNodesBuilder_ == null) {
        ensureOutputNodesIsMutable();
        outputNodes_.add(index, builderForValue.build());
        onChanged();
      } else {
        outputNodesBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addAllOutputNodes(
        Iterable<? extends OutputNode> values) {
      if (outputNodesBuilder_ == null) {
        ensureOutputNodesIsMutable();
        // Appends the values in iteration order to the private list.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, outputNodes_);
        onChanged();
      } else {
        outputNodesBuilder_.addAllMessages(values);
      }
      return this;
    }
    public Builder clearOutputNodes() {
      if (outputNodesBuilder_ == null) {
        // Replaces the list with the shared empty list and clears the ownership bit.
        outputNodes_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000008);
        onChanged();
      } else {
        outputNodesBuilder_.clear();
      }
      return this;
    }
    public Builder removeOutputNodes(int index) {
      if (outputNodesBuilder_ == null) {
        ensureOutputNodesIsMutable();
        // Removes and shifts later nodes down; an out-of-range index throws.
        outputNodes_.remove(index);
        onChanged();
      } else {
        outputNodesBuilder_.remove(index);
      }
      return this;
    }
    public OutputNode.Builder getOutputNodesBuilder(
        int index) {
      // Switches this builder to field builder mode for output nodes for good.
      return getOutputNodesFieldBuilder().getBuilder(index);
    }
    public OutputNodeOrBuilder getOutputNodesOrBuilder(
        int index) {
      if (outputNodesBuilder_ == null) {
        // The stored message is its own read view here.
        return outputNodes_.get(index);  } else {
        return outputNodesBuilder_.getMessageOrBuilder(index);
      }
    }
    public java.util.List<? extends OutputNodeOrBuilder>
         getOutputNodesOrBuilderList() {
      if (outputNodesBuilder_ != null) {
        // Live builders when in field builder mode, otherwise an unmodifiable view of the
        // messages.
        return outputNodesBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(outputNodes_);
      }
    }
    public OutputNode.Builder addOutputNodesBuilder() {
      // Appends an empty node and returns its builder.
      return getOutputNodesFieldBuilder().addBuilder(
          OutputNode.getDefaultInstance());
    }
    public OutputNode.Builder addOutputNodesBuilder(
        int index) {
      // Inserts an empty node at index and returns its builder.
      return getOutputNodesFieldBuilder().addBuilder(
          index, OutputNode.getDefaultInstance());
    }
    public java.util.List<OutputNode.Builder>
         getOutputNodesBuilderList() {
      // Switches to field builder mode and returns all element builders.
      return getOutputNodesFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilderV3<
        OutputNode, OutputNode.Builder, OutputNodeOrBuilder>
        getOutputNodesFieldBuilder() {
      // Created lazily from the current list and its ownership bit, after which outputNodes_ is
      // nulled.
      if (outputNodesBuilder_ == null) {
        outputNodesBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            OutputNode, OutputNode.Builder, OutputNodeOrBuilder>(
                outputNodes_,
                ((bitField0_ & 0x00000008) != 0),
                getParentForChildren(),
                isClean());
        outputNodes_ = null;
      }
      return outputNodesBuilder_;
    }

    /**
     * Holds a String or ByteString like the message's field; buildPartial0 copies whichever form
     * is stored.
     */
    private Object flowVersion_ = "";
    /**
     * @return The flowVersion.
     */
    public String getFlowVersion() {
      Object ref = flowVersion_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        // Decodes once and caches the String in the builder field.
        String s = bs.toStringUtf8();
        flowVersion_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * @return The bytes for flowVersion.
     */
    public com.google.protobuf.ByteString
        getFlowVersionBytes() {
      Object ref = flowVersion_;
      if (ref instanceof String) {
        // Encodes once and caches the bytes.
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        flowVersion_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * @param value The flowVersion to set.
     * @return This builder for chaining.
     */
    public Builder setFlowVersion(
        String value) {
      // Null is rejected; an empty string is accepted and sets the bit.
      if (value == null) { throw new NullPointerException(); }
      flowVersion_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearFlowVersion() {
      // Takes the default instance's value and clears the bit, so the next build keeps the message
      // default.
      flowVersion_ = getDefaultInstance().getFlowVersion();
      bitField0_ = (bitField0_ & ~0x00000010);
      onChanged();
      return this;
    }
    /**
     * @param value The bytes for flowVersion to set.
     * @return This builder for chaining.
     */
    public Builder setFlowVersionBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // checkByteStringIsUtf8 rejects bytes that are not valid UTF-8 before they are stored, so
      // the String getters can decode them later.
      checkByteStringIsUtf8(value);
      flowVersion_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }

    /**
     * Same String-or-ByteString storage as flowVersion_, for field 6 and bit 0x20.
     */
    private Object flowGraphImageDataId_ = "";
    /**
     * @return The flowGraphImageDataId.
     */
    public String getFlowGraphImageDataId() {
      Object ref = flowGraphImageDataId_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        // Decodes once and caches the String.
        String s = bs.toStringUtf8();
        flowGraphImageDataId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * @return The bytes for flowGraphImageDataId.
     */
    public com.google.protobuf.ByteString
        getFlowGraphImageDataIdBytes() {
      Object ref = flowGraphImageDataId_;
      if (ref instanceof String) {
        // Encodes once and caches the bytes.
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        flowGraphImageDataId_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * @param value The flowGraphImageDataId to set.
     * @return This builder for chaining.
     */
    public Builder setFlowGraphImageDataId(
        String value) {
      // Null is rejected; the value is stored and bit 0x20 set.
      if (value == null) { throw new NullPointerException(); }
      flowGraphImageDataId_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearFlowGraphImageDataId() {
      // Restores the default instance's value and clears bit 0x20.
      flowGraphImageDataId_ = getDefaultInstance().getFlowGraphImageDataId();
      bitField0_ = (bitField0_ & ~0x00000020);
      onChanged();
      return this;
    }
    /**
     * @param value The bytes for flowGraphImageDataId to set.
     * @return This builder for chaining.
     */
    public Builder setFlowGraphImageDataIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes must be valid UTF-8 before they are stored.
      checkByteStringIsUtf8(value);
      flowGraphImageDataId_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }

    /**
     * Same String-or-ByteString storage as flowVersion_, for field 7 and bit 0x40.
     */
    private Object flowThumbnailDataId_ = "";
    /**
     * @return The flowThumbnailDataId.
     */
    public String getFlowThumbnailDataId() {
      Object ref = flowThumbnailDataId_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        // Decodes once and caches the String.
        String s = bs.toStringUtf8();
        flowThumbnailDataId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * @return The bytes for flowThumbnailDataId.
     */
    public com.google.protobuf.ByteString
        getFlowThumbnailDataIdBytes() {
      Object ref = flowThumbnailDataId_;
      if (ref instanceof String) {
        // Encodes once and caches the bytes.
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        flowThumbnailDataId_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * @param value The flowThumbnailDataId to set.
     * @return This builder for chaining.
     */
    public Builder setFlowThumbnailDataId(
        String value) {
      // Null is rejected; the value is stored and bit 0x40 set.
      if (value == null) { throw new NullPointerException(); }
      flowThumbnailDataId_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearFlowThumbnailDataId() {
      // Restores the default instance's value and clears bit 0x40.
      flowThumbnailDataId_ = getDefaultInstance().getFlowThumbnailDataId();
      bitField0_ = (bitField0_ & ~0x00000040);
      onChanged();
      return this;
    }
    /**
     * @param value The bytes for flowThumbnailDataId to set.
     * @return This builder for chaining.
     */
    public Builder setFlowThumbnailDataIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes must be valid UTF-8 before they are stored.
      checkByteStringIsUtf8(value);
      flowThumbnailDataId_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }

    /**
     * Same String-or-ByteString storage as flowVersion_, for field 8 and bit 0x80.
     */
    private Object flowReducedDataId_ = "";
    /**
     * @return The flowReducedDataId.
     */
    public String getFlowReducedDataId() {
      Object ref = flowReducedDataId_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        // Decodes once and caches the String.
        String s = bs.toStringUtf8();
        flowReducedDataId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * @return The bytes for flowReducedDataId.
     */
    public com.google.protobuf.ByteString
        getFlowReducedDataIdBytes() {
      Object ref = flowReducedDataId_;
      if (ref instanceof String) {
        // Encodes once and caches the bytes.
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        flowReducedDataId_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * @param value The flowReducedDataId to set.
     * @return This builder for chaining.
     */
    public Builder setFlowReducedDataId(
        String value) {
      // Null is rejected; the value is stored and bit 0x80 set.
      if (value == null) { throw new NullPointerException(); }
      flowReducedDataId_ = value;
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearFlowReducedDataId() {
      // Restores the default instance's value and clears bit 0x80.
      flowReducedDataId_ = getDefaultInstance().getFlowReducedDataId();
      bitField0_ = (bitField0_ & ~0x00000080);
      onChanged();
      return this;
    }
    /**
     * @param value The bytes for flowReducedDataId to set.
     * @return This builder for chaining.
     */
    public Builder setFlowReducedDataIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes must be valid UTF-8 before they are stored.
      checkByteStringIsUtf8(value);
      flowReducedDataId_ = value;
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }

    /**
     * Starts as the immutable empty list; it becomes immutable again whenever it is shared with a
     * built message or returned by getConnectionIdsUsedInFlowList.
     */
    private com.google.protobuf.LazyStringArrayList connectionIdsUsedInFlow_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
    private void ensureConnectionIdsUsedInFlowIsMutable() {
      // An immutable list is copied into a new modifiable one, so lists shared with messages or
      // callers are never changed; the bit is set either way.
      if (!connectionIdsUsedInFlow_.isModifiable()) {
        connectionIdsUsedInFlow_ =
            new com.google.protobuf.LazyStringArrayList(connectionIdsUsedInFlow_);
      }
      bitField0_ |= 0x00000100;
    }
    /**
     * @return A list containing the connectionIdsUsedInFlow.
     */
    public com.google.protobuf.ProtocolStringList
        getConnectionIdsUsedInFlowList() {
      // Freezing before returning means the caller cannot change the builder's list, and the
      // builder's next edit makes a fresh copy.
      connectionIdsUsedInFlow_.makeImmutable();
      return connectionIdsUsedInFlow_;
    }
    /**
     * @return The count of connectionIdsUsedInFlow.
     */
    public int getConnectionIdsUsedInFlowCount() {
      return connectionIdsUsedInFlow_.size();
    }
    /**
     * @param index The index of the element to return.
     * @return The connectionIdsUsedInFlow at the given index.
     */
    public String getConnectionIdsUsedInFlow(int index) {
      // Converts the stored element to a String when needed; an out-of-range index throws.
      return connectionIdsUsedInFlow_.get(index);
    }
    /**
     * @param index The index of the value to return.
     * @return The bytes of the connectionIdsUsedInFlow at the given index.
     */
    public com.google.protobuf.ByteString
        getConnectionIdsUsedInFlowBytes(int index) {
      return connectionIdsUsedInFlow_.getByteString(index);
    }
    /**
     * @param index The index to set the value at.
     * @param value The connectionIdsUsedInFlow to set.
     * @return This builder for chaining.
     */
    public Builder setConnectionIdsUsedInFlow(
        int index, String value) {
      // Null is rejected before the list is copied; the index must already exist.
      if (value == null) { throw new NullPointerException(); }
      ensureConnectionIdsUsedInFlowIsMutable();
      connectionIdsUsedInFlow_.set(index, value);
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    /**
     * @param value The connectionIdsUsedInFlow to add.
     * @return This builder for chaining.
     */
    public Builder addConnectionIdsUsedInFlow(
        String value) {
      // Null is rejected, then the id is appended after making the list modifiable.
      if (value == null) { throw new NullPointerException(); }
      ensureConnectionIdsUsedInFlowIsMutable();
      connectionIdsUsedInFlow_.add(value);
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    /**
     * @param values The connectionIdsUsedInFlow to add.
     * @return This builder for chaining.
     */
    public Builder addAllConnectionIdsUsedInFlow(
        Iterable<String> values) {
      // Makes the list modifiable, then appends every value in iteration order.
      ensureConnectionIdsUsedInFlowIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, connectionIdsUsedInFlow_);
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearConnectionIdsUsedInFlow() {
      // Replaces rather than clears the list, so a list shared with a built message keeps its
      // content, and clears bit 0x100.
      connectionIdsUsedInFlow_ =
          com.google.protobuf.LazyStringArrayList.emptyList();
      bitField0_ = (bitField0_ & ~0x00000100);;
      onChanged();
      return this;
    }
    /**
     * @param value The bytes of the connectionIdsUsedInFlow to add.
     * @return This builder for chaining.
     */
    public Builder addConnectionIdsUsedInFlowBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes must be valid UTF-8; they are stored as a ByteString element and decoded only on
      // access.
      checkByteStringIsUtf8(value);
      ensureConnectionIdsUsedInFlowIsMutable();
      connectionIdsUsedInFlow_.add(value);
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      // Overridden only to return this Builder type for chaining; the work is done by the
      // superclass.
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      // Merges the given unknown fields into those already held; it too only narrows the return
      // type.
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:tableau.flowdocument.v1.ParseFlowUploadResponse)
  }

  // @@protoc_insertion_point(class_scope:tableau.flowdocument.v1.ParseFlowUploadResponse)
  private static final ParseFlowUploadResponse DEFAULT_INSTANCE;
  static {
    // Built once when the class loads with the no-argument constructor, so every field has its
    // empty default.
    DEFAULT_INSTANCE = new ParseFlowUploadResponse();
  }

  public static ParseFlowUploadResponse getDefaultInstance() {
    // Shared by newBuilder, mergeFrom's early exit and toBuilder's identity check.
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<ParseFlowUploadResponse>
      PARSER = new com.google.protobuf.AbstractParser<ParseFlowUploadResponse>() {
    @Override
    public ParseFlowUploadResponse parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Parsing goes through a fresh Builder, so the read rules of Builder.mergeFrom apply here
      // too.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // On a protocol error the fields read so far are attached as the unfinished message, so
        // callers can inspect what was parsed.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // An uninitialized-message error is converted to a protocol error and also carries the
        // partial result.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // A plain I/O error is wrapped as a protocol error carrying the partial result.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the isInitialized check; parseFrom callers then get the message back
      // through the parser.
      return builder.buildPartial();
    }
  };

  public static com.google.protobuf.Parser<ParseFlowUploadResponse> parser() {
    // The same single parser instance backs every static parseFrom method.
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<ParseFlowUploadResponse> getParserForType() {
    // Returns the shared parser for callers that hold only an instance.
    return PARSER;
  }

  @Override
  public ParseFlowUploadResponse getDefaultInstanceForType() {
    // Every instance reports the single shared default instance.
    return DEFAULT_INSTANCE;
  }

}
