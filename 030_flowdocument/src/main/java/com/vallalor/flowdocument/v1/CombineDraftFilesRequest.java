package com.vallalor.flowdocument.v1;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code tableau.flowdocument.v1.CombineDraftFilesRequest}
 */
public final class CombineDraftFilesRequest extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:tableau.flowdocument.v1.CombineDraftFilesRequest)
    CombineDraftFilesRequestOrBuilder {
private static final long serialVersionUID = 0L;
  // Use CombineDraftFilesRequest.newBuilder() to construct.
  private CombineDraftFilesRequest(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used for the shared default instance and for reflective creation. Every string starts as "",
   * so the getters never return null.
   */
  private CombineDraftFilesRequest() {
    documentDataId_ = "";
    packagedFilesDataId_ = "";
    draftDocumentSosType_ = "";
    draftPackagedFilesSosType_ = "";
  }

  @java.lang.Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new CombineDraftFilesRequest();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_CombineDraftFilesRequest_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_CombineDraftFilesRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            CombineDraftFilesRequest.class, Builder.class);
  }

  public static final int DOCUMENT_DATA_ID_FIELD_NUMBER = 1;
  /**
   * Volatile so that a representation swapped in by one thread's getter is published whole to
   * other threads.
   */
  @SuppressWarnings("serial")
  private volatile Object documentDataId_ = "";
  /**
   * <pre>
   * Data ID for the document SOS part (can be empty).
   * </pre>
   *
   * <code>string document_data_id = 1;</code>
   * @return The documentDataId.
   */
  @Override
  public String getDocumentDataId() {
    // The field holds either a String or a ByteString. A parsed ByteString is decoded once and the
    // String is stored, so later calls are cheap. Both forms carry the same text, so a reader
    // racing with the swap still returns an equal value.
    Object ref = documentDataId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      documentDataId_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * Data ID for the document SOS part (can be empty).
   * </pre>
   *
   * <code>string document_data_id = 1;</code>
   * @return The bytes for documentDataId.
   */
  @Override
  public ByteString
      getDocumentDataIdBytes() {
    Object ref = documentDataId_;
    if (ref instanceof String) {
      // Stores the UTF-8 bytes so that repeated byte access encodes the string only once.
      ByteString b = ByteString.copyFromUtf8((String) ref);
      documentDataId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int PACKAGED_FILES_DATA_ID_FIELD_NUMBER = 2;
  @SuppressWarnings("serial")
  private volatile Object packagedFilesDataId_ = "";
  /**
   * <pre>
   * Data ID for the files file SOS part.
   * </pre>
   *
   * <code>string packaged_files_data_id = 2;</code>
   * @return The packagedFilesDataId.
   */
  @Override
  public String getPackagedFilesDataId() {
    Object ref = packagedFilesDataId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      packagedFilesDataId_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * Data ID for the files file SOS part.
   * </pre>
   *
   * <code>string packaged_files_data_id = 2;</code>
   * @return The bytes for packagedFilesDataId.
   */
  @Override
  public ByteString
      getPackagedFilesDataIdBytes() {
    Object ref = packagedFilesDataId_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      packagedFilesDataId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int DRAFT_DOCUMENT_SOS_TYPE_FIELD_NUMBER = 3;
  @SuppressWarnings("serial")
  private volatile Object draftDocumentSosType_ = "";
  /**
   * <pre>
   * SOS type for the draft document SOS part.
   * </pre>
   *
   * <code>string draft_document_sos_type = 3;</code>
   * @return The draftDocumentSosType.
   */
  @Override
  public String getDraftDocumentSosType() {
    Object ref = draftDocumentSosType_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      draftDocumentSosType_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * SOS type for the draft document SOS part.
   * </pre>
   *
   * <code>string draft_document_sos_type = 3;</code>
   * @return The bytes for draftDocumentSosType.
   */
  @Override
  public ByteString
      getDraftDocumentSosTypeBytes() {
    Object ref = draftDocumentSosType_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      draftDocumentSosType_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int DRAFT_PACKAGED_FILES_SOS_TYPE_FIELD_NUMBER = 4;
  @SuppressWarnings("serial")
  private volatile Object draftPackagedFilesSosType_ = "";
  /**
   * <pre>
   * SOS type for the draft files SOS part.
   * </pre>
   *
   * <code>string draft_packaged_files_sos_type = 4;</code>
   * @return The draftPackagedFilesSosType.
   */
  @Override
  public String getDraftPackagedFilesSosType() {
    Object ref = draftPackagedFilesSosType_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      draftPackagedFilesSosType_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * SOS type for the draft files SOS part.
   * </pre>
   *
   * <code>string draft_packaged_files_sos_type = 4;</code>
   * @return The bytes for draftPackagedFilesSosType.
   */
  @Override
  public ByteString
      getDraftPackagedFilesSosTypeBytes() {
    Object ref = draftPackagedFilesSosType_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      draftPackagedFilesSosType_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int SITE_ID_FIELD_NUMBER = 5;
  private long siteId_ = 0L;
  /**
   * <pre>
   * Site ID.
   * </pre>
   *
   * <code>uint64 site_id = 5;</code>
   * @return The siteId.
   */
  @Override
  public long getSiteId() {
    return siteId_;
  }

  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    // -1 means unknown, 0 false and 1 true. This type has no required fields, so the check always
    // ends true.
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Empty strings and a zero site id are never written. After a round trip, a field set to ""
    // reads back exactly like one that was never set.
    if (!GeneratedMessageV3.isStringEmpty(documentDataId_)) {
      GeneratedMessageV3.writeString(output, 1, documentDataId_);
    }
    if (!GeneratedMessageV3.isStringEmpty(packagedFilesDataId_)) {
      GeneratedMessageV3.writeString(output, 2, packagedFilesDataId_);
    }
    if (!GeneratedMessageV3.isStringEmpty(draftDocumentSosType_)) {
      GeneratedMessageV3.writeString(output, 3, draftDocumentSosType_);
    }
    if (!GeneratedMessageV3.isStringEmpty(draftPackagedFilesSosType_)) {
      GeneratedMessageV3.writeString(output, 4, draftPackagedFilesSosType_);
    }
    if (siteId_ != 0L) {
      output.writeUInt64(5, siteId_);
    }
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // A value of -1 means the size is not yet computed. Caching works because a built message
    // never changes. The conditions below must match writeTo field for field, or the size will
    // disagree with the bytes written. Example: documentDataId "abc" costs 1 tag byte + 1 length
    // byte + 3 = 5, and siteId 300 costs 1 tag byte + 2 varint bytes = 3.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!GeneratedMessageV3.isStringEmpty(documentDataId_)) {
      size += GeneratedMessageV3.computeStringSize(1, documentDataId_);
    }
    if (!GeneratedMessageV3.isStringEmpty(packagedFilesDataId_)) {
      size += GeneratedMessageV3.computeStringSize(2, packagedFilesDataId_);
    }
    if (!GeneratedMessageV3.isStringEmpty(draftDocumentSosType_)) {
      size += GeneratedMessageV3.computeStringSize(3, draftDocumentSosType_);
    }
    if (!GeneratedMessageV3.isStringEmpty(draftPackagedFilesSosType_)) {
      size += GeneratedMessageV3.computeStringSize(4, draftPackagedFilesSosType_);
    }
    if (siteId_ != 0L) {
      size += CodedOutputStream.computeUInt64Size(5, siteId_);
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
    // Objects of any other class go to the general comparison in the superclass.
    if (!(obj instanceof CombineDraftFilesRequest)) {
      return super.equals(obj);
    }
    CombineDraftFilesRequest other = (CombineDraftFilesRequest) obj;

    // The comparison goes through the getters, so a String on one side and a ByteString on the
    // other still compare equal.
    if (!getDocumentDataId()
        .equals(other.getDocumentDataId())) return false;
    if (!getPackagedFilesDataId()
        .equals(other.getPackagedFilesDataId())) return false;
    if (!getDraftDocumentSosType()
        .equals(other.getDraftDocumentSosType())) return false;
    if (!getDraftPackagedFilesSosType()
        .equals(other.getDraftPackagedFilesSosType())) return false;
    if (getSiteId()
        != other.getSiteId()) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero also means "not computed", so a message whose hash works out to 0 is recomputed on
    // every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // Mixing in each field number makes equal values in different fields hash differently.
    hash = (37 * hash) + DOCUMENT_DATA_ID_FIELD_NUMBER;
    hash = (53 * hash) + getDocumentDataId().hashCode();
    hash = (37 * hash) + PACKAGED_FILES_DATA_ID_FIELD_NUMBER;
    hash = (53 * hash) + getPackagedFilesDataId().hashCode();
    hash = (37 * hash) + DRAFT_DOCUMENT_SOS_TYPE_FIELD_NUMBER;
    hash = (53 * hash) + getDraftDocumentSosType().hashCode();
    hash = (37 * hash) + DRAFT_PACKAGED_FILES_SOS_TYPE_FIELD_NUMBER;
    hash = (53 * hash) + getDraftPackagedFilesSosType().hashCode();
    hash = (37 * hash) + SITE_ID_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getSiteId());
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static CombineDraftFilesRequest parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CombineDraftFilesRequest parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static CombineDraftFilesRequest parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CombineDraftFilesRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static CombineDraftFilesRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CombineDraftFilesRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * Reads to the end of the stream and treats everything remaining as one message.
   */
  public static CombineDraftFilesRequest parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static CombineDraftFilesRequest parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix first, so several messages can sit back to back in one stream.
   */
  public static CombineDraftFilesRequest parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }

  public static CombineDraftFilesRequest parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static CombineDraftFilesRequest parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static CombineDraftFilesRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Every new builder starts from the shared default instance, which holds empty strings and a
    // zero site id.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(CombineDraftFilesRequest prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance holds nothing to copy, so a fresh builder is enough.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code tableau.flowdocument.v1.CombineDraftFilesRequest}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:tableau.flowdocument.v1.CombineDraftFilesRequest)
      CombineDraftFilesRequestOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_CombineDraftFilesRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_CombineDraftFilesRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              CombineDraftFilesRequest.class, Builder.class);
    }

    // Construct using com.vallalor.flowdocument.v1.CombineDraftFilesRequest.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      documentDataId_ = "";
      packagedFilesDataId_ = "";
      draftDocumentSosType_ = "";
      draftPackagedFilesSosType_ = "";
      siteId_ = 0L;
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return FlowDocumentServiceOuterClass.internal_static_tableau_flowdocument_v1_CombineDraftFilesRequest_descriptor;
    }

    @Override
    public CombineDraftFilesRequest getDefaultInstanceForType() {
      return CombineDraftFilesRequest.getDefaultInstance();
    }

    @Override
    public CombineDraftFilesRequest build() {
      CombineDraftFilesRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public CombineDraftFilesRequest buildPartial() {
      CombineDraftFilesRequest result = new CombineDraftFilesRequest(this);
      // With no bit set, the new message keeps its field defaults and the copy is skipped.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * Bits 0x01, 0x02, 0x04, 0x08 and 0x10 mark fields 1 to 5 as set in this builder. Only marked
     * fields are copied; the rest keep the empty or zero defaults of the new message.
     */
    private void buildPartial0(CombineDraftFilesRequest result) {
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.documentDataId_ = documentDataId_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.packagedFilesDataId_ = packagedFilesDataId_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.draftDocumentSosType_ = draftDocumentSosType_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.draftPackagedFilesSosType_ = draftPackagedFilesSosType_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.siteId_ = siteId_;
      }
    }

    @Override
    public Builder clone() {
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
      if (other instanceof CombineDraftFilesRequest) {
        return mergeFrom((CombineDraftFilesRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(CombineDraftFilesRequest other) {
      // Merging the shared default instance would change nothing, so it returns early.
      if (other == CombineDraftFilesRequest.getDefaultInstance()) return this;
      // Only non-empty strings and a non-zero site id overwrite, so a merge can never clear a
      // field. The stored object is taken as is, whether String or ByteString.
      if (!other.getDocumentDataId().isEmpty()) {
        documentDataId_ = other.documentDataId_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      if (!other.getPackagedFilesDataId().isEmpty()) {
        packagedFilesDataId_ = other.packagedFilesDataId_;
        bitField0_ |= 0x00000002;
        onChanged();
      }
      if (!other.getDraftDocumentSosType().isEmpty()) {
        draftDocumentSosType_ = other.draftDocumentSosType_;
        bitField0_ |= 0x00000004;
        onChanged();
      }
      if (!other.getDraftPackagedFilesSosType().isEmpty()) {
        draftPackagedFilesSosType_ = other.draftPackagedFilesSosType_;
        bitField0_ |= 0x00000008;
        onChanged();
      }
      if (other.getSiteId() != 0L) {
        setSiteId(other.getSiteId());
      }
      // Unknown fields are merged, not replaced, so the unknown fields from both sides are kept.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // Checked before any input is read, so this call fails before any field changes.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of the input, which ends the loop normally.
            case 0:
              done = true;
              break;
            // Tag 10 is field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10. Likewise
            // 18, 26 and 34 are fields 2 to 4, and 40 is field 5 as a varint: (5 << 3) | 0 = 40.
            case 10: {
              // readStringRequireUtf8 throws InvalidProtocolBufferException on bytes that are not
              // valid UTF-8, so a parsed string always decodes without loss. If a tag repeats, the
              // later value overwrites the earlier one.
              documentDataId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              packagedFilesDataId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            case 26: {
              draftDocumentSosType_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000004;
              break;
            } // case 26
            case 34: {
              draftPackagedFilesSosType_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000008;
              break;
            } // case 34
            case 40: {
              // A uint64 above Long.MAX_VALUE arrives as a negative long. The bits are kept
              // unchanged, so writing it back yields the same varint.
              siteId_ = input.readUInt64();
              bitField0_ |= 0x00000010;
              break;
            } // case 40
            default: {
              // Fields this class does not know are kept in the unknown field set and written back
              // by writeTo, so re-serializing keeps them. A false return means an end-group tag
              // closed this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.unwrapIOException();
      } finally {
        // This runs on failure too, so a parent builder is told about fields already read before
        // the error.
        onChanged();
      } // finally
      return this;
    }
    private int bitField0_;

    /**
     * Unlike the message field, this one is not volatile, so a builder shared across threads needs
     * outside locking.
     */
    private Object documentDataId_ = "";
    /**
     * <pre>
     * Data ID for the document SOS part (can be empty).
     * </pre>
     *
     * <code>string document_data_id = 1;</code>
     * @return The documentDataId.
     */
    public String getDocumentDataId() {
      // Same lazy decoding as the message getter. The branch order is reversed, but the result is
      // the same.
      Object ref = documentDataId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        documentDataId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * Data ID for the document SOS part (can be empty).
     * </pre>
     *
     * <code>string document_data_id = 1;</code>
     * @return The bytes for documentDataId.
     */
    public ByteString
        getDocumentDataIdBytes() {
      Object ref = documentDataId_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        documentDataId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * Data ID for the document SOS part (can be empty).
     * </pre>
     *
     * <code>string document_data_id = 1;</code>
     * @param value The documentDataId to set.
     * @return This builder for chaining.
     */
    public Builder setDocumentDataId(
        String value) {
      // Rejects null before touching the builder, so a failed call leaves it unchanged. An empty
      // string is accepted and sets the bit, but writeTo still omits it.
      if (value == null) { throw new NullPointerException(); }
      documentDataId_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Data ID for the document SOS part (can be empty).
     * </pre>
     *
     * <code>string document_data_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearDocumentDataId() {
      // Also clears bit 0x01, so buildPartial0 no longer copies this field.
      documentDataId_ = getDefaultInstance().getDocumentDataId();
      bitField0_ &= ~0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Data ID for the document SOS part (can be empty).
     * </pre>
     *
     * <code>string document_data_id = 1;</code>
     * @param value The bytes for documentDataId to set.
     * @return This builder for chaining.
     */
    public Builder setDocumentDataIdBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Rejects bytes that are not valid UTF-8, the same rule the parser enforces, so the String
      // getter never decodes malformed input.
      checkByteStringIsUtf8(value);
      documentDataId_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    private Object packagedFilesDataId_ = "";
    /**
     * <pre>
     * Data ID for the files file SOS part.
     * </pre>
     *
     * <code>string packaged_files_data_id = 2;</code>
     * @return The packagedFilesDataId.
     */
    public String getPackagedFilesDataId() {
      Object ref = packagedFilesDataId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        packagedFilesDataId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * Data ID for the files file SOS part.
     * </pre>
     *
     * <code>string packaged_files_data_id = 2;</code>
     * @return The bytes for packagedFilesDataId.
     */
    public ByteString
        getPackagedFilesDataIdBytes() {
      Object ref = packagedFilesDataId_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        packagedFilesDataId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * Data ID for the files file SOS part.
     * </pre>
     *
     * <code>string packaged_files_data_id = 2;</code>
     * @param value The packagedFilesDataId to set.
     * @return This builder for chaining.
     */
    public Builder setPackagedFilesDataId(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      packagedFilesDataId_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Data ID for the files file SOS part.
     * </pre>
     *
     * <code>string packaged_files_data_id = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearPackagedFilesDataId() {
      packagedFilesDataId_ = getDefaultInstance().getPackagedFilesDataId();
      bitField0_ &= ~0x00000002;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Data ID for the files file SOS part.
     * </pre>
     *
     * <code>string packaged_files_data_id = 2;</code>
     * @param value The bytes for packagedFilesDataId to set.
     * @return This builder for chaining.
     */
    public Builder setPackagedFilesDataIdBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      packagedFilesDataId_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    private Object draftDocumentSosType_ = "";
    /**
     * <pre>
     * SOS type for the draft document SOS part.
     * </pre>
     *
     * <code>string draft_document_sos_type = 3;</code>
     * @return The draftDocumentSosType.
     */
    public String getDraftDocumentSosType() {
      Object ref = draftDocumentSosType_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        draftDocumentSosType_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * SOS type for the draft document SOS part.
     * </pre>
     *
     * <code>string draft_document_sos_type = 3;</code>
     * @return The bytes for draftDocumentSosType.
     */
    public ByteString
        getDraftDocumentSosTypeBytes() {
      Object ref = draftDocumentSosType_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        draftDocumentSosType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * SOS type for the draft document SOS part.
     * </pre>
     *
     * <code>string draft_document_sos_type = 3;</code>
     * @param value The draftDocumentSosType to set.
     * @return This builder for chaining.
     */
    public Builder setDraftDocumentSosType(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      draftDocumentSosType_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * SOS type for the draft document SOS part.
     * </pre>
     *
     * <code>string draft_document_sos_type = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearDraftDocumentSosType() {
      draftDocumentSosType_ = getDefaultInstance().getDraftDocumentSosType();
      bitField0_ &= ~0x00000004;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * SOS type for the draft document SOS part.
     * </pre>
     *
     * <code>string draft_document_sos_type = 3;</code>
     * @param value The bytes for draftDocumentSosType to set.
     * @return This builder for chaining.
     */
    public Builder setDraftDocumentSosTypeBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      draftDocumentSosType_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }

    private Object draftPackagedFilesSosType_ = "";
    /**
     * <pre>
     * SOS type for the draft files SOS part.
     * </pre>
     *
     * <code>string draft_packaged_files_sos_type = 4;</code>
     * @return The draftPackagedFilesSosType.
     */
    public String getDraftPackagedFilesSosType() {
      Object ref = draftPackagedFilesSosType_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        draftPackagedFilesSosType_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * SOS type for the draft files SOS part.
     * </pre>
     *
     * <code>string draft_packaged_files_sos_type = 4;</code>
     * @return The bytes for draftPackagedFilesSosType.
     */
    public ByteString
        getDraftPackagedFilesSosTypeBytes() {
      Object ref = draftPackagedFilesSosType_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        draftPackagedFilesSosType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * SOS type for the draft files SOS part.
     * </pre>
     *
     * <code>string draft_packaged_files_sos_type = 4;</code>
     * @param value The draftPackagedFilesSosType to set.
     * @return This builder for chaining.
     */
    public Builder setDraftPackagedFilesSosType(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      draftPackagedFilesSosType_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * SOS type for the draft files SOS part.
     * </pre>
     *
     * <code>string draft_packaged_files_sos_type = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearDraftPackagedFilesSosType() {
      draftPackagedFilesSosType_ = getDefaultInstance().getDraftPackagedFilesSosType();
      bitField0_ &= ~0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * SOS type for the draft files SOS part.
     * </pre>
     *
     * <code>string draft_packaged_files_sos_type = 4;</code>
     * @param value The bytes for draftPackagedFilesSosType to set.
     * @return This builder for chaining.
     */
    public Builder setDraftPackagedFilesSosTypeBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      draftPackagedFilesSosType_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }

    /**
     * This holds a uint64 in a signed long. Values of 2^63 and above read as negative, so plain <
     * and > on this value do not follow the unsigned order.
     */
    private long siteId_ ;
    /**
     * <pre>
     * Site ID.
     * </pre>
     *
     * <code>uint64 site_id = 5;</code>
     * @return The siteId.
     */
    @Override
    public long getSiteId() {
      return siteId_;
    }
    /**
     * <pre>
     * Site ID.
     * </pre>
     *
     * <code>uint64 site_id = 5;</code>
     * @param value The siteId to set.
     * @return This builder for chaining.
     */
    public Builder setSiteId(long value) {

      // Zero is accepted and sets the bit, but writeTo still omits a zero site id.
      siteId_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Site ID.
     * </pre>
     *
     * <code>uint64 site_id = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearSiteId() {
      // With the bit cleared, buildPartial leaves the message's site id at 0.
      bitField0_ = (bitField0_ & ~0x00000010);
      siteId_ = 0L;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:tableau.flowdocument.v1.CombineDraftFilesRequest)
  }

  // @@protoc_insertion_point(class_scope:tableau.flowdocument.v1.CombineDraftFilesRequest)
  private static final CombineDraftFilesRequest DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new CombineDraftFilesRequest();
  }

  public static CombineDraftFilesRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Holds no state, so this one instance is shared by all callers.
   */
  private static final Parser<CombineDraftFilesRequest>
      PARSER = new AbstractParser<CombineDraftFilesRequest>() {
    @Override
    public CombineDraftFilesRequest parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      Builder builder = newBuilder();
      // Every failure becomes an InvalidProtocolBufferException that carries the fields read so
      // far, through buildPartial, so a caller can inspect a truncated message.
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static Parser<CombineDraftFilesRequest> parser() {
    return PARSER;
  }

  @Override
  public Parser<CombineDraftFilesRequest> getParserForType() {
    return PARSER;
  }

  @Override
  public CombineDraftFilesRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
