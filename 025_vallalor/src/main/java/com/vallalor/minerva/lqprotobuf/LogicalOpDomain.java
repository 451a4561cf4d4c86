/*
 * Holds a Protocol Buffers message with one int32 operator reference and two boolean flags, plus
 * any unknown fields, along with the mutable Builder that fills it. Field values reach a message
 * only through Builder.buildPartial, which copies just the fields whose presence bit is set in
 * bitField0_. PARSER takes the same route: it runs Builder.mergeFrom over a CodedInputStream and
 * then calls buildPartial. writeTo and getSerializedSize both skip a field that holds 0 or false,
 * while equals and hashCode cover all three fields and the unknown fields. DEFAULT_INSTANCE is the
 * empty message that both static newBuilder methods start from.
 */
package com.vallalor.minerva.lqprotobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class LogicalOpDomain extends
    GeneratedMessageV3 implements
    LogicalOpDomainOrBuilder {
  private static final long serialVersionUID = 0L;

  // Use LogicalOpDomain.newBuilder() to construct.
  private LogicalOpDomain(final GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  /**
   * Leaves every field at its initializer default, which makes this the shape of DEFAULT_INSTANCE
   * and of the blank message from newInstance.
   */
  private LogicalOpDomain() {
  }

  @Override
  protected Object newInstance(
      final UnusedPrivateParameter unused) {
    return new LogicalOpDomain();
  }

  /**
   * Returns the same static descriptor as Builder.getDescriptor and getDescriptorForType, so the
   * message and builder always describe one type.
   */
  public static final Descriptors.Descriptor
  getDescriptor() {
    return Minerva.internal_static_minerva_LogicalOpDomain_descriptor;
  }

  @Override
  protected FieldAccessorTable
  internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the table to both the message and Builder classes on
    // first use, so reflective access by field descriptor works on either.
    return Minerva.internal_static_minerva_LogicalOpDomain_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            LogicalOpDomain.class,
            LogicalOpDomain.Builder.class);
  }

  /**
   * The numbers 1, 2 and 3 must stay in step with writeTo, getSerializedSize, hashCode and the tag
   * values 8, 16 and 24 in Builder.mergeFrom.
   */
  public static final int INPUT_OP_FIELD_NUMBER = 1;
  private int inputOp_ = 0;
  /**
   * <code>int32 input_op = 1;</code>
   * @return The inputOp.
   */
  @Override
  public int getInputOp() {
    return inputOp_;
  }

  public static final int SEPARATE_DOMAIN_FIELD_NUMBER = 2;
  private boolean separateDomain_ = false;
  /**
   * <code>bool separate_domain = 2;</code>
   * @return The separateDomain.
   */
  @Override
  public boolean getSeparateDomain() {
    return separateDomain_;
  }

  public static final int QUERY_DIMENSION_QUANTITATIVE_DOMAIN_FIELD_NUMBER = 3;
  private boolean queryDimensionQuantitativeDomain_ = false;
  /**
   * <code>bool query_dimension_quantitative_domain = 3;</code>
   * @return The queryDimensionQuantitativeDomain.
   */
  @Override
  public boolean getQueryDimensionQuantitativeDomain() {
    return queryDimensionQuantitativeDomain_;
  }

  /**
   * -1 means not yet checked, 1 means initialized and 0 means not. There are no required fields,
   * so this class only ever stores 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(
      final CodedOutputStream output)
      throws java.io.IOException {
    // Fields are written in field-number order, and any field holding 0 or false is left out. A
    // message with inputOp 0 and both flags false therefore writes only its unknown fields, which
    // is zero bytes if there are none.
    if (inputOp_ != 0) {
      output.writeInt32(1, inputOp_);
    }
    if (separateDomain_ != false) {
      output.writeBool(2, separateDomain_);
    }
    if (queryDimensionQuantitativeDomain_ != false) {
      output.writeBool(3, queryDimensionQuantitativeDomain_);
    }
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize comes from the superclass and starts at -1. The first call computes the size
    // and caches it, since the message has no setters that could change it later.
    int size = memoizedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if (inputOp_ != 0) {
      // Each field costs a one-byte tag plus its varint. For example, inputOp 5 takes 2 bytes and
      // a negative inputOp takes 11, because negative int32 values are sign-extended to ten varint
      // bytes.
      size += CodedOutputStream.computeInt32Size(1, inputOp_);
    }
    if (separateDomain_ != false) {
      size += CodedOutputStream.computeBoolSize(2, separateDomain_);
    }
    if (queryDimensionQuantitativeDomain_ != false) {
      size += CodedOutputStream.computeBoolSize(3, queryDimensionQuantitativeDomain_);
    }
    size += getUnknownFields().getSerializedSize();
    return memoizedSize = size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof LogicalOpDomain)) {
      // Any other type is handed to the superclass comparison instead of being reported unequal
      // outright.
      return super.equals(obj);
    }
    LogicalOpDomain other = (LogicalOpDomain) obj;

    if (getInputOp()
        != other.getInputOp()) return false;
    if (getSeparateDomain()
        != other.getSeparateDomain()) return false;
    if (getQueryDimensionQuantitativeDomain()
        != other.getQueryDimensionQuantitativeDomain()) return false;
    // Unknown fields count as well, so two messages with equal fields but different unread bytes
    // are unequal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A cached 0 means not yet computed, so a hash that itself comes out as 0 is simply recomputed
    // on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Each field number and then its value are mixed in with fixed multipliers, so any two
    // messages that are equal under equals produce the same hash.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + INPUT_OP_FIELD_NUMBER;
    hash = (53 * hash) + getInputOp();
    hash = (37 * hash) + SEPARATE_DOMAIN_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getSeparateDomain());
    hash = (37 * hash) + QUERY_DIMENSION_QUANTITATIVE_DOMAIN_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getQueryDimensionQuantitativeDomain());
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static LogicalOpDomain parseFrom(
      final ByteBuffer data)
      throws InvalidProtocolBufferException {
    // The byte-array, ByteString and ByteBuffer overloads all go through PARSER. Malformed input
    // raises InvalidProtocolBufferException, which carries the partly read message.
    return PARSER.parseFrom(data);
  }
  public static LogicalOpDomain parseFrom(
      final ByteBuffer data,
      final ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static LogicalOpDomain parseFrom(
      final ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static LogicalOpDomain parseFrom(
      final ByteString data,
      final ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static LogicalOpDomain parseFrom(final byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static LogicalOpDomain parseFrom(
      final byte[] data,
      final ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static LogicalOpDomain parseFrom(final InputStream input)
      throws java.io.IOException {
    // The stream overloads use parseWithIOException so that a read failure surfaces as the
    // underlying IOException.
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static LogicalOpDomain parseFrom(
      final InputStream input,
      final ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static LogicalOpDomain parseDelimitedFrom(final InputStream input)
      throws java.io.IOException {
    // The delimited form first reads a varint length prefix, which lets several messages be read
    // back to back from one stream.
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }

  public static LogicalOpDomain parseDelimitedFrom(
      final InputStream input,
      final ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }

  public static LogicalOpDomain parseFrom(
      final CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static LogicalOpDomain parseFrom(
      final CodedInputStream input,
      final ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() {
    return newBuilder();
  }
  public static Builder newBuilder() {
    // Starting from DEFAULT_INSTANCE makes toBuilder return a plain new Builder with no merge
    // step.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(
      final LogicalOpDomain prototype) {
    // Merging into a blank builder copies only the prototype's non-default fields, plus its
    // unknown fields.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it skips mergeFrom.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      final GeneratedMessageV3.BuilderParent parent) {
    // A builder with a parent reports each change to that parent through onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code minerva.LogicalOpDomain}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:minerva.LogicalOpDomain)
      LogicalOpDomainOrBuilder {
    public static final Descriptors.Descriptor
    getDescriptor() {
      return Minerva.internal_static_minerva_LogicalOpDomain_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
      return Minerva.internal_static_minerva_LogicalOpDomain_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              LogicalOpDomain.class,
              LogicalOpDomain.Builder.class);
    }

    // Construct using com.vallalor.minerva.lqprotobuf.LogicalOpDomain.newBuilder()
    private Builder() {

    }

    private Builder(
        final GeneratedMessageV3.BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      super.clear();
      // bitField0_ is reset along with the values, so a later buildPartial copies nothing and the
      // new message keeps its own defaults.
      bitField0_ = 0;
      inputOp_ = 0;
      separateDomain_ = false;
      queryDimensionQuantitativeDomain_ = false;
      return this;
    }

    @Override
    public Descriptors.Descriptor
    getDescriptorForType() {
      return Minerva.internal_static_minerva_LogicalOpDomain_descriptor;
    }

    @Override
    public LogicalOpDomain getDefaultInstanceForType() {
      return LogicalOpDomain.getDefaultInstance();
    }

    @Override
    public LogicalOpDomain build() {
      LogicalOpDomain result = buildPartial();
      // Because isInitialized always returns true, this check never throws, and build behaves
      // exactly like buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public LogicalOpDomain buildPartial() {
      LogicalOpDomain result = new LogicalOpDomain(this);
      // When no setter or parsed field has run, bitField0_ is 0, the copy is skipped and the
      // result equals the default instance.
      if (bitField0_ != 0) {
        buildPartial0(result);
      }
      onBuilt();
      return result;
    }

    private void buildPartial0(
        final LogicalOpDomain result) {
      int from_bitField0_ = bitField0_;
      // Bit 0x1 guards inputOp, 0x2 guards separateDomain and 0x4 guards
      // queryDimensionQuantitativeDomain. For example, after only setSeparateDomain(true),
      // bitField0_ is 2, so only separateDomain_ is copied across.
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.inputOp_ = inputOp_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.separateDomain_ = separateDomain_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.queryDimensionQuantitativeDomain_ = queryDimensionQuantitativeDomain_;
      }
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        final Descriptors.FieldDescriptor field,
        final Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        final Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        final Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        final Descriptors.FieldDescriptor field,
        final int index,
        final Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        final Descriptors.FieldDescriptor field,
        final Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(final Message other) {
      // A message of this type takes the typed merge below, while any other Message is merged
      // field by field through its descriptors by the superclass.
      if (other instanceof LogicalOpDomain) {
        return mergeFrom((LogicalOpDomain)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(
        final LogicalOpDomain other) {
      // Merging the default instance is a no-op, which skips onChanged entirely.
      if (other == LogicalOpDomain.getDefaultInstance()) return this;
      // A value from other overwrites this builder's value only when it is non-default. Merging a
      // message whose separateDomain is false therefore never clears a true already set here.
      if (other.getInputOp() != 0) {
        setInputOp(other.getInputOp());
      }
      if (other.getSeparateDomain() != false) {
        setSeparateDomain(other.getSeparateDomain());
      }
      if (other.getQueryDimensionQuantitativeDomain() != false) {
        setQueryDimensionQuantitativeDomain(other.getQueryDimensionQuantitativeDomain());
      }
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
        final CodedInputStream input,
        final ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected before reading starts, so parseUnknownField below always
      // receives a real registry.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left by three plus the wire type, which gives 8, 16
          // and 24 for the three varint fields. A tag of 0 marks the end of input. If a field
          // appears more than once, its last value wins.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 8: {
              inputOp_ = input.readInt32();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            case 16: {
              separateDomain_ = input.readBool();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 24: {
              queryDimensionQuantitativeDomain_ = input.readBool();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            default: {
              // Any other tag, including a known field number sent with a different wire type, is
              // kept among the unknown fields. A false return means an end-group tag was read, and
              // that ends the loop.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (final InvalidProtocolBufferException e) {
        // If the parse error wrapped an I/O failure, unwrapIOException rethrows that original
        // IOException instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails partway, so a parent builder still hears about the fields
        // already read.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Holds the presence bits for the three fields. The setters and the parser set them, the clear
     * methods reset them, and buildPartial reads them to decide what to copy.
     */
    private int bitField0_;

    private int inputOp_ ;
    /**
     * <code>int32 input_op = 1;</code>
     * @return The inputOp.
     */
    @Override
    public int getInputOp() {
      return inputOp_;
    }
    /**
     * <code>int32 input_op = 1;</code>
     * @param value The inputOp to set.
     * @return This builder for chaining.
     */
    public Builder setInputOp(final int value) {

      inputOp_ = value;
      // The bit is set even when the value is 0, so buildPartial copies the 0. It still never
      // reaches the wire, because writeTo skips zeros.
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>int32 input_op = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearInputOp() {
      // Once the bit is cleared, buildPartial leaves the built message's inputOp_ at its own
      // default of 0.
      bitField0_ = (bitField0_ & ~0x00000001);
      inputOp_ = 0;
      onChanged();
      return this;
    }

    private boolean separateDomain_ ;
    /**
     * <code>bool separate_domain = 2;</code>
     * @return The separateDomain.
     */
    @Override
    public boolean getSeparateDomain() {
      return separateDomain_;
    }
    /**
     * <code>bool separate_domain = 2;</code>
     * @param value The separateDomain to set.
     * @return This builder for chaining.
     */
    public Builder setSeparateDomain(final boolean value) {

      separateDomain_ = value;
      // Works like setInputOp: setting false still marks the field present for buildPartial0.
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>bool separate_domain = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearSeparateDomain() {
      bitField0_ = (bitField0_ & ~0x00000002);
      separateDomain_ = false;
      onChanged();
      return this;
    }

    private boolean queryDimensionQuantitativeDomain_ ;
    /**
     * <code>bool query_dimension_quantitative_domain = 3;</code>
     * @return The queryDimensionQuantitativeDomain.
     */
    @Override
    public boolean getQueryDimensionQuantitativeDomain() {
      return queryDimensionQuantitativeDomain_;
    }
    /**
     * <code>bool query_dimension_quantitative_domain = 3;</code>
     * @param value The queryDimensionQuantitativeDomain to set.
     * @return This builder for chaining.
     */
    public Builder setQueryDimensionQuantitativeDomain(final boolean value) {

      queryDimensionQuantitativeDomain_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>bool query_dimension_quantitative_domain = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearQueryDimensionQuantitativeDomain() {
      // Clears the 0x4 bit so this flag drops out of the next buildPartial copy.
      bitField0_ = (bitField0_ & ~0x00000004);
      queryDimensionQuantitativeDomain_ = false;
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


    // @@protoc_insertion_point(builder_scope:minerva.LogicalOpDomain)
  }

  // @@protoc_insertion_point(class_scope:minerva.LogicalOpDomain)
  private static final LogicalOpDomain DEFAULT_INSTANCE;
  static {
    // The static initializer creates DEFAULT_INSTANCE before any newBuilder call, since newBuilder
    // reads it.
    DEFAULT_INSTANCE = new LogicalOpDomain();
  }

  public static LogicalOpDomain getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<LogicalOpDomain>
      PARSER = new AbstractParser<LogicalOpDomain>() {
    @Override
    public LogicalOpDomain parsePartialFrom(
        final CodedInputStream input,
        final ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // The parser fills a fresh builder and builds without the initialization check.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (final InvalidProtocolBufferException e) {
        // On failure, the fields read so far are built anyway and attached to the exception as the
        // unfinished message.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (final UninitializedMessageException e) {
        // An UninitializedMessageException is converted so that callers only ever need to catch
        // InvalidProtocolBufferException, with the partial message still attached.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (final IOException e) {
        // Any other IOException is wrapped the same way, which keeps the partial result available.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  /**
   * Returns the same shared PARSER instance that getParserForType returns.
   */
  public static Parser<LogicalOpDomain> parser() {
    return PARSER;
  }

  @Override
  public Parser<LogicalOpDomain> getParserForType() {
    return PARSER;
  }

  @Override
  public LogicalOpDomain getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
