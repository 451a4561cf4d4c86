/*
 * Defines three immutable protocol buffer message types with a mutable Builder for each: Name
 * (locale, name, weight and a primary flag), NameCharacteristics (a one-member choice called kind
 * that can hold a TextPattern) and TextPattern (an ordered list of regexps strings). Data enters
 * either through a Builder's setters or through the static parseFrom methods. Every parseFrom form
 * routes to a per-type PARSER, which fills a fresh Builder from the wire and calls buildPartial.
 * Builders record touched fields in bitField0_ and copy only those into the new message, which
 * then caches its serialized size and hash code. Reflective access depends on the static block at
 * the end, which builds the file descriptor and the field accessor tables that getDescriptor and
 * internalGetFieldAccessorTable return.
 */
package com.vallalor.semantics;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Holder for the message classes and their shared static descriptor state; the private constructor
 * below keeps it from being instantiated.
 */
public final class NameOuterClass {
    private NameOuterClass() {
    }

    /**
     * Does nothing, because the schema declares no extensions, so there is nothing to add to the
     * registry.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    /**
     * Routes the full registry to the lite overload, so both overloads behave the same, which here
     * means both are no-ops.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    /**
     * Read-only view shared by Name and Name.Builder, so callers can read fields from either
     * without building a message first.
     */
    public interface NameOrBuilder extends MessageOrBuilder {
        String getLocale();

        ByteString getLocaleBytes();

        String getName();

        ByteString getNameBytes();

        double getWeight();

        boolean getIsPrimary();
    }

    /**
     * Immutable message with two strings, a double and a boolean. Each unset field reads as its
     * proto3 default ("", 0.0, false), and default-valued fields are left out of the wire form.
     */
    public static final class Name extends GeneratedMessageV3 implements NameOrBuilder {
        private static final long serialVersionUID = 0L;

        private Name(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Used for DEFAULT_INSTANCE and newInstance; the string fields start empty so the getters
         * return "" rather than null.
         */
        private Name() {
            locale_ = "";
            name_ = "";
        }

        /**
         * Hook the base class uses to create a blank instance reflectively; the unused parameter
         * only selects this overload.
         */
        @Override
        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new Name();
        }

        /**
         * Returns a static that is assigned in the outer class's static block, so it is ready once
         * NameOuterClass has been initialized.
         */
        public static final Descriptors.Descriptor getDescriptor() {
            return internal_static_tableau_semantics_Name_descriptor;
        }

        /**
         * The table is built in the static block, but ensureFieldAccessorsInitialized binds its
         * reflective getters and setters on first use, against Name and Name.Builder.
         */
        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_tableau_semantics_Name_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    Name.class, Name.Builder.class);
        }

        public static final int LOCALE_FIELD_NUMBER = 1;
        /**
         * Holds either a String or a UTF-8 ByteString, whichever form was last produced. It is
         * volatile so a cached conversion written by one thread is seen whole by another.
         */
        private volatile Object locale_ = "";

        /**
         * On the first call after parsing, ref is a ByteString; it is decoded once and the String
         * is stored back, so later calls take the fast branch.
         */
        @Override
        public String getLocale() {
            Object ref = locale_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                locale_ = s;
                return s;
            }
        }

        /**
         * The mirror of getLocale: a String is encoded to UTF-8 once and cached, which helps
         * repeated serialization or byte-level comparisons.
         */
        @Override
        public ByteString getLocaleBytes() {
            Object ref = locale_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                locale_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int NAME_FIELD_NUMBER = 2;
        /**
         * Same dual String or ByteString storage as locale_, filled by parsing or by the Builder.
         */
        private volatile Object name_ = "";

        /**
         * Decodes a parsed ByteString lazily and caches the String, exactly as getLocale does.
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
         * Encodes a String value to UTF-8 once and caches the bytes for later calls.
         */
        @Override
        public ByteString getNameBytes() {
            Object ref = name_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                name_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int WEIGHT_FIELD_NUMBER = 3;
        /**
         * Starts at 0.0, which counts as unset for serialization; see writeTo.
         */
        private double weight_ = 0D;

        @Override
        public double getWeight() {
            return weight_;
        }

        public static final int IS_PRIMARY_FIELD_NUMBER = 4;
        /**
         * Starts false, which counts as unset and is not written.
         */
        private boolean isPrimary_ = false;

        @Override
        public boolean getIsPrimary() {
            return isPrimary_;
        }

        /**
         * Three-state cache: -1 means not yet checked, 1 means initialized and 0 means not.
         * Nothing in this class stores 0.
         */
        private byte memoizedIsInitialized = -1;

        /**
         * The message has no required fields, so the first call records 1 and every call returns
         * true.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes fields in field-number order and skips each one that holds its default value, so
         * a message with all defaults and no unknown fields writes zero bytes.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (!isStringEmpty(locale_)) {
                GeneratedMessageV3.writeString(output, 1, locale_);
            }
            if (!isStringEmpty(name_)) {
                GeneratedMessageV3.writeString(output, 2, name_);
            }
            // Compares raw bits rather than the value, so 0.0 (all bits zero) is skipped while
            // -0.0 (sign bit set) is still written.
            if (Double.doubleToRawLongBits(weight_) != 0) {
                output.writeDouble(3, weight_);
            }
            if (isPrimary_ != false) {
                output.writeBool(4, isPrimary_);
            }
            // Unknown fields kept from parsing are written after the known ones, so data from a
            // newer schema survives a parse and re-serialize round trip.
            getUnknownFields().writeTo(output);
        }

        /**
         * The result is cached in memoizedSize (-1 means not yet computed), which is possible
         * because the message cannot change. Example: locale "en" costs 1 tag byte + 1 length byte
         * + 2 data bytes = 4, weight 1.5 costs 1 + 8 = 9 and isPrimary true costs 1 + 1 = 2, for
         * 15 bytes in total.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            // These checks must match writeTo field for field, or the computed size would disagree
            // with the bytes written.
            if (!isStringEmpty(locale_)) {
                size += GeneratedMessageV3.computeStringSize(1, locale_);
            }
            if (!isStringEmpty(name_)) {
                size += GeneratedMessageV3.computeStringSize(2, name_);
            }
            if (Double.doubleToRawLongBits(weight_) != 0) {
                size += CodedOutputStream.computeDoubleSize(3, weight_);
            }
            if (isPrimary_ != false) {
                size += CodedOutputStream.computeBoolSize(4, isPrimary_);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Compares field by field through the getters, so a ByteString and an equal String value
         * match. Objects that are not a Name fall back to the base class's descriptor-based
         * comparison.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Name)) {
                return super.equals(obj);
            }
            Name other = (Name) obj;

            if (!getLocale()
                    .equals(other.getLocale())) return false;
            if (!getName()
                    .equals(other.getName())) return false;
            // doubleToLongBits makes NaN equal to NaN but keeps 0.0 and -0.0 apart, which matches
            // the bit-based handling in writeTo and in hashCode.
            if (Double.doubleToLongBits(getWeight())
                    != Double.doubleToLongBits(other.getWeight())) return false;
            if (getIsPrimary()
                    != other.getIsPrimary()) return false;
            if (!getUnknownFields().equals(other.getUnknownFields())) return false;
            return true;
        }

        /**
         * Cached in memoizedHashCode, where 0 means not computed yet; a hash that happens to come
         * out as 0 is recomputed on each call. Each field number and value are mixed in with
         * different prime multipliers, so equal messages give equal hashes, as equals requires.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + LOCALE_FIELD_NUMBER;
            hash = (53 * hash) + getLocale().hashCode();
            hash = (37 * hash) + NAME_FIELD_NUMBER;
            hash = (53 * hash) + getName().hashCode();
            hash = (37 * hash) + WEIGHT_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    Double.doubleToLongBits(getWeight()));
            hash = (37 * hash) + IS_PRIMARY_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashBoolean(
                    getIsPrimary());
            hash = (29 * hash) + getUnknownFields().hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * Each in-memory input form (ByteBuffer, ByteString, byte array) goes straight to PARSER
         * and throws InvalidProtocolBufferException on malformed bytes.
         */
        public static Name parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Name parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Name parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Name parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Name parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Name parseFrom(byte[] data,
                                                            ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Stream variants go through parseWithIOException, so read errors surface as IOException
         * instead of being wrapped in a parse exception.
         */
        public static Name parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Name parseFrom(InputStream input,
                                                            ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix and then only that many bytes, so several messages can be
         * read one after another from the same stream.
         */
        public static Name parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static Name parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Reads from an existing CodedInputStream, continuing from its current position.
         */
        public static Name parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Name parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * The instance method delegates to the static factory, so a builder from any Name starts
         * empty.
         */
        @Override
        public Name.Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Starts from DEFAULT_INSTANCE, whose toBuilder returns a blank Builder without any merge.
         */
        public static Name.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Gives a builder preloaded with prototype's non-default fields and unknown fields,
         * through mergeFrom(Name).
         */
        public static Name.Builder newBuilder(Name prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Skips the merge for the default instance because there is nothing to copy; any other
         * message is merged into a fresh builder, so editing the builder does not affect this
         * message.
         */
        @Override
        public Name.Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Name.Builder() : new Name.Builder().mergeFrom(this);
        }

        /**
         * Creates a builder tied to a parent, so changes here mark the enclosing builder as
         * changed.
         */
        @Override
        protected Name.Builder newBuilderForType(
                GeneratedMessageV3.BuilderParent parent) {
            Name.Builder builder = new Name.Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code tableau.semantics.Name}
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<Name.Builder> implements
                NameOuterClass.NameOrBuilder {
            /**
             * One bit per field records which fields this builder touched: 0x1 locale, 0x2 name,
             * 0x4 weight and 0x8 isPrimary. buildPartial0 copies only the marked fields.
             */
            private int bitField0_;

            public static final Descriptors.Descriptor getDescriptor() {
                return NameOuterClass.internal_static_tableau_semantics_Name_descriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return NameOuterClass.internal_static_tableau_semantics_Name_fieldAccessorTable.ensureFieldAccessorsInitialized(
                        Name.class, Name.Builder.class);
            }

            // Construct using NameOuterClass.Name.newBuilder()
            private Builder() {

            }

            /**
             * Parent-linked constructor used when this builder is nested inside another builder's
             * field.
             */
            private Builder(
                    GeneratedMessageV3.BuilderParent parent) {
                super(parent);

            }

            /**
             * Resets every field to its default and clears all bits, so the next build yields a
             * message equal to the default instance, unknown fields included through
             * super.clear().
             */
            @Override
            public Name.Builder clear() {
                super.clear();
                bitField0_ = 0;
                locale_ = "";
                name_ = "";
                weight_ = 0D;
                isPrimary_ = false;
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return NameOuterClass.internal_static_tableau_semantics_Name_descriptor;
            }

            @Override
            public Name getDefaultInstanceForType() {
                return Name.getDefaultInstance();
            }

            /**
             * Checks isInitialized before returning. For this type that check passes, so build and
             * buildPartial give the same result.
             */
            @Override
            public Name build() {
                Name result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * new Name(this) takes the unknown fields through the base constructor. Scalar fields
             * keep their declared defaults unless buildPartial0 copies them, which is skipped when
             * no bit is set. onBuilt then tells the base class the builder has produced a message.
             */
            @Override
            public Name buildPartial() {
                Name result = new Name(this);
                if (bitField0_ != 0) {
                    buildPartial0(result);
                }
                onBuilt();
                return result;
            }

            /**
             * Example: after only setName("x"), bitField0_ is 0x2, so name_ is copied while
             * locale_, weight_ and isPrimary_ keep the message defaults "", 0.0 and false.
             */
            private void buildPartial0(Name result) {
                int from_bitField0_ = bitField0_;
                if (((from_bitField0_ & 0x00000001) != 0)) {
                    result.locale_ = locale_;
                }
                if (((from_bitField0_ & 0x00000002) != 0)) {
                    result.name_ = name_;
                }
                if (((from_bitField0_ & 0x00000004) != 0)) {
                    result.weight_ = weight_;
                }
                if (((from_bitField0_ & 0x00000008) != 0)) {
                    result.isPrimary_ = isPrimary_;
                }
            }

            /**
             * Narrows the return type only; the copy itself happens in the base class.
             */
            @Override
            public Name.Builder clone() {
                return super.clone();
            }

            /**
             * This and the next four overrides narrow the return type to Name.Builder and
             * otherwise rely on the descriptor-driven reflective access of the base class.
             */
            @Override
            public Name.Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.setField(field, value);
            }

            @Override
            public Name.Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Name.Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Name.Builder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Name.Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.addRepeatedField(field, value);
            }

            /**
             * A Name takes the typed fast path below; any other message is merged reflectively by
             * the base class, which matches fields by descriptor.
             */
            @Override
            public Name.Builder mergeFrom(Message other) {
                if (other instanceof Name) {
                    return mergeFrom((Name) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Uses proto3 merge rules. Each non-default field in other overwrites this builder's
             * value, and default-valued fields in other leave this builder's values alone.
             * Example: if this builder has locale "en" and other has locale "" and name "x", the
             * result keeps "en" and takes name "x".
             */
            public Name.Builder mergeFrom(Name other) {
                // Merging the default instance cannot change anything, so it returns early, before
                // onChanged fires.
                if (other == Name.getDefaultInstance()) return this;
                if (!other.getLocale().isEmpty()) {
                    // Copies the raw stored object, String or ByteString, so no decoding or
                    // encoding happens during the merge.
                    locale_ = other.locale_;
                    bitField0_ |= 0x00000001;
                    onChanged();
                }
                if (!other.getName().isEmpty()) {
                    name_ = other.name_;
                    bitField0_ |= 0x00000002;
                    onChanged();
                }
                if (other.getWeight() != 0D) {
                    setWeight(other.getWeight());
                }
                if (other.getIsPrimary() != false) {
                    setIsPrimary(other.getIsPrimary());
                }
                // Unknown fields from other are merged as well, so they are not lost when messages
                // are combined.
                this.mergeUnknownFields(other.getUnknownFields());
                onChanged();
                return this;
            }

            /**
             * There are no required fields, so a builder in any state can be built.
             */
            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Reads tags until end of input (tag 0). Each tag is (field number << 3) | wire type:
             * 10 is field 1 length-delimited, 18 is field 2 length-delimited, 25 is field 3 as
             * 64-bit and 32 is field 4 as varint. A field that appears twice keeps its last value.
             */
            @Override
            public Name.Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                // Rejects a null registry up front rather than failing later inside
                // parseUnknownField.
                if (extensionRegistry == null) {
                    throw new NullPointerException();
                }
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: {
                                // Throws InvalidProtocolBufferException if the bytes are not valid
                                // UTF-8, so locale_ only ever holds decodable text.
                                locale_ = input.readStringRequireUtf8();
                                bitField0_ |= 0x00000001;
                                break;
                            } // case 10
                            case 18: {
                                name_ = input.readStringRequireUtf8();
                                bitField0_ |= 0x00000002;
                                break;
                            } // case 18
                            case 25: {
                                weight_ = input.readDouble();
                                bitField0_ |= 0x00000004;
                                break;
                            } // case 25
                            case 32: {
                                isPrimary_ = input.readBool();
                                bitField0_ |= 0x00000008;
                                break;
                            } // case 32
                            // Any other tag, including a known field number with an unexpected
                            // wire type, is kept in the unknown-field set. A false return means an
                            // end-group tag ended this message.
                            default: {
                                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true; // was an endgroup tag
                                }
                                break;
                            } // default:
                        } // switch (tag)
                    } // while (!done)
                } catch (InvalidProtocolBufferException e) {
                    // If the parse exception only wraps an IOException from the underlying stream,
                    // the original IOException is rethrown instead.
                    throw e.unwrapIOException();
                } finally {
                    // Runs even on failure, so a parent builder is told about whatever fields were
                    // read before the error.
                    onChanged();
                } // finally
                return this;
            }

            /**
             * Builder-side store for locale: either a String from setLocale or a ByteString from
             * setLocaleBytes or a merge.
             */
            private Object locale_ = "";

            /**
             * <code>string locale = 1;</code>
             *
             * @return The locale.
             */
            public String getLocale() {
                // Decodes a ByteString once and stores the String back, so repeated reads do not
                // decode again.
                Object ref = locale_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    locale_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <code>string locale = 1;</code>
             *
             * @return The bytes for locale.
             */
            public ByteString getLocaleBytes() {
                // Encodes a String once and caches the bytes in place of the String.
                Object ref = locale_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    locale_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <code>string locale = 1;</code>
             *
             * @param value The locale to set.
             * @return This builder for chaining.
             */
            public Name.Builder setLocale(String value) {
                // Null is rejected because the field has no null state; use clearLocale to go back
                // to "".
                if (value == null) {
                    throw new NullPointerException();
                }
                locale_ = value;
                bitField0_ |= 0x00000001;
                onChanged();
                return this;
            }

            /**
             * <code>string locale = 1;</code>
             *
             * @return This builder for chaining.
             */
            public Name.Builder clearLocale() {
                // Clearing bit 0x1 keeps buildPartial0 from copying locale_, so the built message
                // keeps its own default "".
                locale_ = getDefaultInstance().getLocale();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
                return this;
            }

            /**
             * <code>string locale = 1;</code>
             *
             * @param value The bytes for locale to set.
             * @return This builder for chaining.
             */
            public Name.Builder setLocaleBytes(
                    ByteString value) {
                // Takes raw UTF-8 bytes without decoding them, after checkByteStringIsUtf8 has
                // rejected invalid encodings with an IllegalArgumentException.
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);
                locale_ = value;
                bitField0_ |= 0x00000001;
                onChanged();
                return this;
            }

            /**
             * Builder-side store for name, with the same String or ByteString duality as locale_.
             */
            private Object name_ = "";

            /**
             * <code>string name = 2;</code>
             *
             * @return The name.
             */
            public String getName() {
                // Lazy decode with caching, as in getLocale.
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
             * <code>string name = 2;</code>
             *
             * @return The bytes for name.
             */
            public ByteString getNameBytes() {
                // Lazy encode with caching, as in getLocaleBytes.
                Object ref = name_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    name_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <code>string name = 2;</code>
             *
             * @param value The name to set.
             * @return This builder for chaining.
             */
            public Name.Builder setName(String value) {
                // Rejects null and marks bit 0x2 so buildPartial0 copies the value.
                if (value == null) {
                    throw new NullPointerException();
                }
                name_ = value;
                bitField0_ |= 0x00000002;
                onChanged();
                return this;
            }

            /**
             * <code>string name = 2;</code>
             *
             * @return This builder for chaining.
             */
            public Name.Builder clearName() {
                // Restores "" and clears bit 0x2, so the built message keeps its default name.
                name_ = getDefaultInstance().getName();
                bitField0_ = (bitField0_ & ~0x00000002);
                onChanged();
                return this;
            }

            /**
             * <code>string name = 2;</code>
             *
             * @param value The bytes for name to set.
             * @return This builder for chaining.
             */
            public Name.Builder setNameBytes(
                    ByteString value) {
                // Stores checked UTF-8 bytes as they are; decoding is put off until getName is
                // called.
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);
                name_ = value;
                bitField0_ |= 0x00000002;
                onChanged();
                return this;
            }

            /**
             * Builder copy of weight; it counts as set only once bit 0x4 is marked.
             */
            private double weight_;

            /**
             * <code>double weight = 3;</code>
             *
             * @return The weight.
             */
            @Override
            public double getWeight() {
                return weight_;
            }

            /**
             * <code>double weight = 3;</code>
             *
             * @param value The weight to set.
             * @return This builder for chaining.
             */
            public Name.Builder setWeight(double value) {

                // Any double is accepted, NaN and infinities included; setting 0.0 still marks bit
                // 0x4, but writeTo later omits a zero weight anyway.
                weight_ = value;
                bitField0_ |= 0x00000004;
                onChanged();
                return this;
            }

            /**
             * <code>double weight = 3;</code>
             *
             * @return This builder for chaining.
             */
            public Name.Builder clearWeight() {
                // Clears bit 0x4 so buildPartial0 leaves the message's weight at its default 0.0.
                bitField0_ = (bitField0_ & ~0x00000004);
                weight_ = 0D;
                onChanged();
                return this;
            }

            /**
             * Builder copy of the primary flag; bit 0x8 marks it as touched.
             */
            private boolean isPrimary_;

            /**
             * <code>bool is_primary = 4;</code>
             *
             * @return The isPrimary.
             */
            @Override
            public boolean getIsPrimary() {
                return isPrimary_;
            }

            /**
             * <code>bool is_primary = 4;</code>
             *
             * @param value The isPrimary to set.
             * @return This builder for chaining.
             */
            public Name.Builder setIsPrimary(boolean value) {

                // Setting false still marks bit 0x8; the value is copied but not serialized, since
                // false is the default.
                isPrimary_ = value;
                bitField0_ |= 0x00000008;
                onChanged();
                return this;
            }

            /**
             * <code>bool is_primary = 4;</code>
             *
             * @return This builder for chaining.
             */
            public Name.Builder clearIsPrimary() {
                // Clears bit 0x8 and resets the flag to false.
                bitField0_ = (bitField0_ & ~0x00000008);
                isPrimary_ = false;
                onChanged();
                return this;
            }

            /**
             * Final overrides that only narrow the return type for chaining; the unknown-field
             * handling stays in the base class.
             */
            @Override
            public final Name.Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Name.Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

        }

        /**
         * Shared empty message returned by getDefaultInstance and by getters for unset values;
         * merge and toBuilder recognise it by identity.
         */
        private static final Name DEFAULT_INSTANCE;

        static {
            // Created with the private no-argument constructor, so every field holds its default.
            DEFAULT_INSTANCE = new Name();
        }

        public static Name getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared parser behind every parseFrom form. Each call creates its own builder, so parses
         * do not share state.
         */
        private static final Parser<Name>
                PARSER = new AbstractParser<Name>() {
            @Override
            public Name parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                Builder builder = newBuilder();
                try {
                    builder.mergeFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // Attaches what was read before the error to the exception, so callers can
                    // inspect the partial message.
                    throw e.setUnfinishedMessage(builder.buildPartial());
                } catch (UninitializedMessageException e) {
                    // Converts a missing-required-field failure into the parse exception type,
                    // again with the partial message attached.
                    throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
                } catch (IOException e) {
                    // Wraps a plain I/O failure in the parse exception type and still attaches the
                    // partial result.
                    throw new InvalidProtocolBufferException(e)
                            .setUnfinishedMessage(builder.buildPartial());
                }
                // buildPartial skips the isInitialized check; the check on the parse result is
                // left to the AbstractParser methods that call parsePartialFrom.
                return builder.buildPartial();
            }
        };

        /**
         * Public access to PARSER for code that parses without naming a parseFrom overload.
         */
        public static Parser<Name> parser() {
            return PARSER;
        }

        /**
         * Lets generic code reach this type's parser through an instance.
         */
        @Override
        public Parser<Name> getParserForType() {
            return PARSER;
        }

        /**
         * Returns the same shared default instance as the static getDefaultInstance.
         */
        @Override
        public Name getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }

    /**
     * Read view shared by NameCharacteristics and its builder. getKindCase tells which member of
     * kind is present, and the getters return defaults when none is.
     */
    public interface NameCharacteristicsOrBuilder extends MessageOrBuilder {
        boolean hasTextPattern();

        NameOuterClass.TextPattern getTextPattern();

        TextPatternOrBuilder getTextPatternOrBuilder();

        NameOuterClass.NameCharacteristics.KindCase getKindCase();
    }

    /**
     * Message whose only content is the kind choice, which currently has one member, text_pattern.
     * Both the message and its builder keep the choice as a case number plus an untyped value.
     */
    public static final class NameCharacteristics extends GeneratedMessageV3 implements NameOuterClass.NameCharacteristicsOrBuilder {
        private static final long serialVersionUID = 0L;

        private NameCharacteristics(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Leaves kindCase_ at 0, so a new instance has no member of kind set.
         */
        private NameCharacteristics() {
        }

        /**
         * Reflective blank-instance hook, like Name.newInstance.
         */
        @Override
        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new NameCharacteristics();
        }

        /**
         * Descriptor assigned in the outer static block from message index 1.
         */
        public static final Descriptors.Descriptor getDescriptor() {
            return internal_static_tableau_semantics_NameCharacteristics_descriptor;
        }

        /**
         * Binds reflective accessors for NameCharacteristics and its Builder on first use.
         */
        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_tableau_semantics_NameCharacteristics_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    NameCharacteristics.class, NameCharacteristics.Builder.class);
        }

        /**
         * Maps the stored case number to a named case: 1 for text_pattern and 0 for nothing set.
         */
        public enum KindCase implements Internal.EnumLite,
                InternalOneOfEnum {
            TEXT_PATTERN(1),
            KIND_NOT_SET(0);
            private final int value;

            private KindCase(int value) {
                this.value = value;
            }

            /**
             * @param value The number of the enum to look for.
             * @return The enum associated with the given number.
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static NameOuterClass.NameCharacteristics.KindCase valueOf(int value) {
                return forNumber(value);
            }

            /**
             * Returns null for any number other than 0 or 1, so callers that switch on the result
             * must handle null.
             */
            public static NameOuterClass.NameCharacteristics.KindCase forNumber(int value) {
                switch (value) {
                    case 1:
                        return TEXT_PATTERN;
                    case 0:
                        return KIND_NOT_SET;
                    default:
                        return null;
                }
            }

            /**
             * Returns the number the constant was created with, which is also the value stored in
             * kindCase_.
             */
            @Override
            public int getNumber() {
                return this.value;
            }
        }

        /**
         * kindCase_ says what kind_ holds: 1 means kind_ is a TextPattern, 0 means nothing is set
         * and kind_ is not read.
         */
        private int kindCase_ = 0;
        private Object kind_;

        /**
         * Converts the stored number through forNumber. Only 0 and 1 are assigned by the shown
         * code, so the result is not null.
         */
        @Override
        public NameOuterClass.NameCharacteristics.KindCase
        getKindCase() {
            return NameOuterClass.NameCharacteristics.KindCase.forNumber(
                    kindCase_);
        }

        /**
         * Field number 1 serves both as the wire number and as the case number of text_pattern.
         */
        public static final int TEXT_PATTERN_FIELD_NUMBER = 1;

        /**
         * <code>.tableau.semantics.TextPattern text_pattern = 1;</code>
         *
         * @return Whether the textPattern field is set.
         */
        @Override
        public boolean hasTextPattern() {
            // True only when the choice currently holds text_pattern, even if that TextPattern is
            // itself empty.
            return kindCase_ == 1;
        }

        /**
         * <code>.tableau.semantics.TextPattern text_pattern = 1;</code>
         *
         * @return The textPattern.
         */
        @Override
        public NameOuterClass.TextPattern getTextPattern() {
            // Returns the stored TextPattern when the case matches and the shared empty
            // TextPattern otherwise, so the result is not null.
            if (kindCase_ == 1) {
                return (NameOuterClass.TextPattern) kind_;
            }
            return NameOuterClass.TextPattern.getDefaultInstance();
        }

        /**
         * <code>.tableau.semantics.TextPattern text_pattern = 1;</code>
         */
        @Override
        public TextPatternOrBuilder getTextPatternOrBuilder() {
            // Same selection as getTextPattern, typed as the read view.
            if (kindCase_ == 1) {
                return (NameOuterClass.TextPattern) kind_;
            }
            return NameOuterClass.TextPattern.getDefaultInstance();
        }

        /**
         * Validation cache using -1, 0 and 1, as in Name.
         */
        private byte memoizedIsInitialized = -1;

        /**
         * No required fields exist, so this returns true and caches 1.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes text_pattern whenever the case is set, even when it is empty. Example: an empty
         * TextPattern writes tag 10 followed by a zero length, which is 2 bytes.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (kindCase_ == 1) {
                output.writeMessage(1, (NameOuterClass.TextPattern) kind_);
            }
            getUnknownFields().writeTo(output);
        }

        /**
         * Cached like Name's. A set text_pattern costs 1 tag byte, a varint length and the nested
         * message size, so an empty one adds 1 + 1 + 0 = 2.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if (kindCase_ == 1) {
                size += CodedOutputStream.computeMessageSize(1, (NameOuterClass.TextPattern) kind_);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Two messages differ as soon as their cases differ; only when both hold text_pattern are
         * the nested messages compared.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof NameCharacteristics)) {
                return super.equals(obj);
            }
            NameCharacteristics other = (NameCharacteristics) obj;

            // Comparing cases first means an unset kind and a set but empty text_pattern are not
            // equal, even though both report an empty TextPattern.
            if (!getKindCase().equals(other.getKindCase())) return false;
            switch (kindCase_) {
                case 1:
                    if (!getTextPattern()
                            .equals(other.getTextPattern())) return false;
                    break;
                case 0:
                default:
            }
            if (!getUnknownFields().equals(other.getUnknownFields())) return false;
            return true;
        }

        /**
         * Mixes in the field number and the nested hash only when text_pattern is set, and caches
         * the result in memoizedHashCode like Name does.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            switch (kindCase_) {
                case 1:
                    hash = (37 * hash) + TEXT_PATTERN_FIELD_NUMBER;
                    hash = (53 * hash) + getTextPattern().hashCode();
                    break;
                case 0:
                default:
            }
            hash = (29 * hash) + getUnknownFields().hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * In-memory parse entry points; all go through PARSER.
         */
        public static NameCharacteristics parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static NameCharacteristics parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static NameCharacteristics parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static NameCharacteristics parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static NameCharacteristics parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static NameCharacteristics parseFrom(byte[] data,
                                                                      ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Stream parse entry points, delimited or not, built on the same PARSER and rethrowing I/O
         * errors as IOException.
         */
        public static NameCharacteristics parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static NameCharacteristics parseFrom(InputStream input,
                                                                      ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static NameCharacteristics parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static NameCharacteristics parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static NameCharacteristics parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static NameCharacteristics parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Returns a fresh empty builder through the static factory.
         */
        @Override
        public NameCharacteristics.Builder newBuilderForType() {
            return newBuilder();
        }

        public static NameCharacteristics.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Preloads a builder with prototype's content through mergeFrom, which merges text_pattern
         * rather than replacing it.
         */
        public static NameCharacteristics.Builder newBuilder(NameCharacteristics prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * The default instance gets a bare builder; any other message is merged in, so the builder
         * does not share mutable state with the message.
         */
        @Override
        public NameCharacteristics.Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new NameCharacteristics.Builder() : new NameCharacteristics.Builder().mergeFrom(this);
        }

        /**
         * Creates a builder that reports changes to the given parent.
         */
        @Override
        protected NameCharacteristics.Builder newBuilderForType(
                GeneratedMessageV3.BuilderParent parent) {
            NameCharacteristics.Builder builder = new NameCharacteristics.Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code tableau.semantics.NameCharacteristics}
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<NameCharacteristics.Builder> implements
                NameOuterClass.NameCharacteristicsOrBuilder {
            /**
             * Same descriptor as the message class, exposed statically on the builder.
             */
            public static final Descriptors.Descriptor getDescriptor() {
                return NameOuterClass.internal_static_tableau_semantics_NameCharacteristics_descriptor;
            }

            /**
             * Accessor table shared with the message class, initialized on first use.
             */
            @Override
            protected GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return NameOuterClass.internal_static_tableau_semantics_NameCharacteristics_fieldAccessorTable.ensureFieldAccessorsInitialized(
                        NameOuterClass.NameCharacteristics.class, NameOuterClass.NameCharacteristics.Builder.class);
            }

            // Construct using NameOuterClass.NameCharacteristics.newBuilder()
            private Builder() {

            }

            /**
             * Parent-linked constructor used when this builder sits inside another builder.
             */
            private Builder(
                    GeneratedMessageV3.BuilderParent parent) {
                super(parent);

            }

            /**
             * Also clears an existing nested TextPattern builder, then marks the choice unset so
             * buildPartial will not use it.
             */
            @Override
            public NameCharacteristics.Builder clear() {
                super.clear();
                bitField0_ = 0;
                if (textPatternBuilder_ != null) {
                    textPatternBuilder_.clear();
                }
                kindCase_ = 0;
                kind_ = null;
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return NameOuterClass.internal_static_tableau_semantics_NameCharacteristics_descriptor;
            }

            @Override
            public NameCharacteristics getDefaultInstanceForType() {
                return NameCharacteristics.getDefaultInstance();
            }

            /**
             * Validation cannot fail for this type, so this returns the same result as
             * buildPartial.
             */
            @Override
            public NameCharacteristics build() {
                NameCharacteristics result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies the kind choice through buildPartialOneofs, which runs whether or not any bit
             * is set.
             */
            @Override
            public NameCharacteristics buildPartial() {
                NameCharacteristics result = new NameCharacteristics(this);
                if (bitField0_ != 0) {
                    buildPartial0(result);
                }
                buildPartialOneofs(result);
                onBuilt();
                return result;
            }

            private void buildPartial0(NameCharacteristics result) {
                int from_bitField0_ = bitField0_;
            }

            /**
             * Copies the case and the stored value. If a nested builder exists, kind_ is null, so
             * the TextPattern is built from that builder instead.
             */
            private void buildPartialOneofs(NameCharacteristics result) {
                result.kindCase_ = kindCase_;
                result.kind_ = kind_;
                if (kindCase_ == 1 &&
                        textPatternBuilder_ != null) {
                    result.kind_ = textPatternBuilder_.build();
                }
            }

            /**
             * Narrows the return type of the base-class copy.
             */
            @Override
            public NameCharacteristics.Builder clone() {
                return super.clone();
            }

            /**
             * Reflective mutators that only narrow the return type; field lookup is done by the
             * base class through the descriptor.
             */
            @Override
            public NameCharacteristics.Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.setField(field, value);
            }

            @Override
            public NameCharacteristics.Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public NameCharacteristics.Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public NameCharacteristics.Builder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public NameCharacteristics.Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.addRepeatedField(field, value);
            }

            /**
             * Typed merge for NameCharacteristics, reflective merge for any other message type.
             */
            @Override
            public NameCharacteristics.Builder mergeFrom(Message other) {
                if (other instanceof NameCharacteristics) {
                    return mergeFrom((NameCharacteristics) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * A set text_pattern in other is merged into this builder's text_pattern, which is
             * added to, not replaced. An unset kind in other changes nothing here.
             */
            public NameCharacteristics.Builder mergeFrom(NameCharacteristics other) {
                if (other == NameCharacteristics.getDefaultInstance()) return this;
                switch (other.getKindCase()) {
                    case TEXT_PATTERN: {
                        mergeTextPattern(other.getTextPattern());
                        break;
                    }
                    case KIND_NOT_SET: {
                        break;
                    }
                }
                // Carries over unknown fields so they survive the merge.
                this.mergeUnknownFields(other.getUnknownFields());
                onChanged();
                return this;
            }

            /**
             * Builder state is valid to build at any time.
             */
            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Tag 10 is field 1 length-delimited. Its bytes are read into the nested builder,
             * which getTextPatternFieldBuilder creates and selects, so repeated occurrences merge.
             * Example: two text_pattern entries holding "a" and "b" give one TextPattern whose
             * regexps are ["a", "b"].
             */
            @Override
            public NameCharacteristics.Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                // A null registry is rejected up front.
                if (extensionRegistry == null) {
                    throw new NullPointerException();
                }
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: {
                                input.readMessage(
                                        getTextPatternFieldBuilder().getBuilder(),
                                        extensionRegistry);
                                kindCase_ = 1;
                                break;
                            } // case 10
                            default: {
                                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true; // was an endgroup tag
                                }
                                break;
                            } // default:
                        } // switch (tag)
                    } // while (!done)
                } catch (InvalidProtocolBufferException e) {
                    // Rethrows the underlying IOException when the parse error only wraps one.
                    throw e.unwrapIOException();
                } finally {
                    // Notifies any parent even when parsing stopped with an error.
                    onChanged();
                } // finally
                return this;
            }

            /**
             * Builder copy of the choice. kind_ is null while textPatternBuilder_ holds the value,
             * and is read directly otherwise.
             */
            private int kindCase_ = 0;
            private Object kind_;

            /**
             * Same conversion as on the message; values 0 and 1 map to constants.
             */
            public NameOuterClass.NameCharacteristics.KindCase
            getKindCase() {
                return NameOuterClass.NameCharacteristics.KindCase.forNumber(
                        kindCase_);
            }

            /**
             * Unsets the choice without touching textPatternBuilder_. Because the case is 0,
             * buildPartialOneofs does not read that builder.
             */
            public NameCharacteristics.Builder clearKind() {
                kindCase_ = 0;
                kind_ = null;
                onChanged();
                return this;
            }

            private int bitField0_;

            /**
             * Created lazily by getTextPatternFieldBuilder. Once created, it owns the text_pattern
             * value and kind_ stays null.
             */
            private SingleFieldBuilderV3<
                    NameOuterClass.TextPattern, TextPattern.Builder, TextPatternOrBuilder> textPatternBuilder_;

            /**
             * <code>.tableau.semantics.TextPattern text_pattern = 1;</code>
             *
             * @return Whether the textPattern field is set.
             */
            @Override
            public boolean hasTextPattern() {
                // Reports the selected case only, not whether the TextPattern has content.
                return kindCase_ == 1;
            }

            /**
             * <code>.tableau.semantics.TextPattern text_pattern = 1;</code>
             *
             * @return The textPattern.
             */
            @Override
            public NameOuterClass.TextPattern getTextPattern() {
                // Reads from whichever storage is active: kind_ before a nested builder exists,
                // the nested builder after. An unset case gives the empty TextPattern.
                if (textPatternBuilder_ == null) {
                    if (kindCase_ == 1) {
                        return (NameOuterClass.TextPattern) kind_;
                    }
                    return NameOuterClass.TextPattern.getDefaultInstance();
                } else {
                    if (kindCase_ == 1) {
                        return textPatternBuilder_.getMessage();
                    }
                    return NameOuterClass.TextPattern.getDefaultInstance();
                }
            }

            /**
             * <code>.tableau.semantics.TextPattern text_pattern = 1;</code>
             */
            public NameCharacteristics.Builder setTextPattern(NameOuterClass.TextPattern value) {
                // Replaces any current value outright, unlike mergeTextPattern. In direct mode a
                // null value throws before the case is changed.
                if (textPatternBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    kind_ = value;
                    onChanged();
                } else {
                    textPatternBuilder_.setMessage(value);
                }
                kindCase_ = 1;
                return this;
            }

            /**
             * <code>.tableau.semantics.TextPattern text_pattern = 1;</code>
             */
            public NameCharacteristics.Builder setTextPattern(
                    NameOuterClass.TextPattern.Builder builderForValue) {
                // Builds builderForValue right away, so later edits to that builder do not reach
                // this one.
                if (textPatternBuilder_ == null) {
                    kind_ = builderForValue.build();
                    onChanged();
                } else {
                    textPatternBuilder_.setMessage(builderForValue.build());
                }
                kindCase_ = 1;
                return this;
            }

            /**
             * <code>.tableau.semantics.TextPattern text_pattern = 1;</code>
             */
            public NameCharacteristics.Builder mergeTextPattern(NameOuterClass.TextPattern value) {
                // Merges into the current value when text_pattern is set and not the shared empty
                // instance, and replaces it otherwise. Example: with current regexps ["a"] and
                // value regexps ["b"], the result is ["a", "b"].
                if (textPatternBuilder_ == null) {
                    if (kindCase_ == 1 &&
                            kind_ != NameOuterClass.TextPattern.getDefaultInstance()) {
                        kind_ = NameOuterClass.TextPattern.newBuilder((NameOuterClass.TextPattern) kind_)
                                .mergeFrom(value).buildPartial();
                    } else {
                        kind_ = value;
                    }
                    onChanged();
                } else {
                    // In builder mode the same rule applies: merge when the case is already
                    // text_pattern, replace when it is not.
                    if (kindCase_ == 1) {
                        textPatternBuilder_.mergeFrom(value);
                    } else {
                        textPatternBuilder_.setMessage(value);
                    }
                }
                kindCase_ = 1;
                return this;
            }

            /**
             * <code>.tableau.semantics.TextPattern text_pattern = 1;</code>
             */
            public NameCharacteristics.Builder clearTextPattern() {
                // Leaves the choice untouched if another case, or none, was selected. In builder
                // mode the nested builder is emptied either way.
                if (textPatternBuilder_ == null) {
                    if (kindCase_ == 1) {
                        kindCase_ = 0;
                        kind_ = null;
                        onChanged();
                    }
                } else {
                    if (kindCase_ == 1) {
                        kindCase_ = 0;
                        kind_ = null;
                    }
                    textPatternBuilder_.clear();
                }
                return this;
            }

            /**
             * <code>.tableau.semantics.TextPattern text_pattern = 1;</code>
             */
            public TextPattern.Builder getTextPatternBuilder() {
                // Selects the text_pattern case as a side effect, so after this call
                // hasTextPattern is true even if nothing is changed in the returned builder.
                return getTextPatternFieldBuilder().getBuilder();
            }

            /**
             * <code>.tableau.semantics.TextPattern text_pattern = 1;</code>
             */
            @Override
            public TextPatternOrBuilder getTextPatternOrBuilder() {
                // Returns the live nested builder when one exists and the choice is text_pattern;
                // otherwise the stored message or the empty default.
                if ((kindCase_ == 1) && (textPatternBuilder_ != null)) {
                    return textPatternBuilder_.getMessageOrBuilder();
                } else {
                    if (kindCase_ == 1) {
                        return (NameOuterClass.TextPattern) kind_;
                    }
                    return NameOuterClass.TextPattern.getDefaultInstance();
                }
            }

            /**
             * <code>.tableau.semantics.TextPattern text_pattern = 1;</code>
             */
            private SingleFieldBuilderV3<
                    NameOuterClass.TextPattern, TextPattern.Builder, TextPatternOrBuilder> getTextPatternFieldBuilder() {
                // Creates the nested builder on first use, seeding it with the current
                // TextPattern, or with the empty default when another case was selected. It links
                // the builder to this one as its parent so nested edits propagate.
                if (textPatternBuilder_ == null) {
                    if (!(kindCase_ == 1)) {
                        kind_ = NameOuterClass.TextPattern.getDefaultInstance();
                    }
                    textPatternBuilder_ = new SingleFieldBuilderV3<
                            NameOuterClass.TextPattern, TextPattern.Builder, TextPatternOrBuilder>(
                            (NameOuterClass.TextPattern) kind_,
                            getParentForChildren(),
                            isClean());
                    // Ownership moves to the nested builder, so kind_ is cleared to keep one copy
                    // of the value.
                    kind_ = null;
                }
                // Any caller of this method, parsing included, thereby selects the text_pattern
                // case.
                kindCase_ = 1;
                onChanged();
                return textPatternBuilder_;
            }

            /**
             * Narrow the return types of the base-class unknown-field methods.
             */
            @Override
            public final NameCharacteristics.Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final NameCharacteristics.Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

        }

        /**
         * Shared empty NameCharacteristics with kind unset; merges and toBuilder compare against
         * it by identity.
         */
        private static final NameCharacteristics DEFAULT_INSTANCE;

        static {
            // Created with the private constructor, leaving kindCase_ at 0.
            DEFAULT_INSTANCE = new NameCharacteristics();
        }

        /**
         * Gives access to the shared empty instance.
         */
        public static NameCharacteristics getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Parser used by every NameCharacteristics parseFrom form; it creates a new builder per
         * call.
         */
        private static final Parser<NameCharacteristics>
                PARSER = new AbstractParser<NameCharacteristics>() {
            @Override
            public NameCharacteristics parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                Builder builder = newBuilder();
                try {
                    builder.mergeFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // Attaches the partly read message to a parse failure.
                    throw e.setUnfinishedMessage(builder.buildPartial());
                } catch (UninitializedMessageException e) {
                    // Turns a missing-required-field failure into a parse exception that carries
                    // the partial message.
                    throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
                } catch (IOException e) {
                    // Wraps a stream failure in a parse exception that carries the partial
                    // message.
                    throw new InvalidProtocolBufferException(e)
                            .setUnfinishedMessage(builder.buildPartial());
                }
                // Returns without the isInitialized check; AbstractParser's public methods run
                // that check on the result.
                return builder.buildPartial();
            }
        };

        /**
         * Static access to the shared parser.
         */
        public static Parser<NameCharacteristics> parser() {
            return PARSER;
        }

        /**
         * Instance access to the shared parser for generic code.
         */
        @Override
        public Parser<NameCharacteristics> getParserForType() {
            return PARSER;
        }

        /**
         * Returns the shared empty instance.
         */
        @Override
        public NameCharacteristics getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }

    /**
     * Read view over the repeated regexps field, shared by TextPattern and its builder.
     */
    public interface TextPatternOrBuilder extends MessageOrBuilder {
        List<String> getRegexpsList();

        int getRegexpsCount();

        String getRegexps(int index);

        ByteString getRegexpsBytes(int index);
    }

    /**
     * Immutable message holding one repeated string field. Element order is kept through building,
     * serializing and parsing.
     */
    public static final class TextPattern extends GeneratedMessageV3 implements TextPatternOrBuilder {
        private static final long serialVersionUID = 0L;

        private TextPattern(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Starts with the library's shared empty list, so a new instance reports zero regexps.
         */
        private TextPattern() {
            regexps_ = LazyStringArrayList.emptyList();
        }

        /**
         * Reflective blank-instance hook.
         */
        @Override
        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new TextPattern();
        }

        /**
         * Descriptor assigned in the outer static block from message index 2.
         */
        public static final Descriptors.Descriptor getDescriptor() {
            return internal_static_tableau_semantics_TextPattern_descriptor;
        }

        /**
         * Binds the reflective accessors for TextPattern and its Builder on first use.
         */
        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_tableau_semantics_TextPattern_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    TextPattern.class, TextPattern.Builder.class);
        }

        public static final int REGEXPS_FIELD_NUMBER = 1;
        /**
         * Elements may be stored as String or as ByteString; conversions happen when an element is
         * read.
         */
        private LazyStringArrayList regexps_ = LazyStringArrayList.emptyList();

        /**
         * <code>repeated string regexps = 1;</code>
         *
         * @return A list containing the regexps.
         */
        public ProtocolStringList getRegexpsList() {
            // Returns the stored list object itself. A list that came from the builder was frozen
            // with makeImmutable in buildPartial0 before this message received it.
            return regexps_;
        }

        /**
         * <code>repeated string regexps = 1;</code>
         *
         * @return The count of regexps.
         */
        @Override
        public int getRegexpsCount() {
            // Element count; 0 for the default instance.
            return regexps_.size();
        }

        /**
         * <code>repeated string regexps = 1;</code>
         *
         * @param index The index of the element to return.
         * @return The regexps at the given index.
         */
        @Override
        public String getRegexps(int index) {
            // Indexes the list directly, so an index outside 0 to count-1 throws
            // IndexOutOfBoundsException.
            return regexps_.get(index);
        }

        /**
         * <code>repeated string regexps = 1;</code>
         *
         * @param index The index of the value to return.
         * @return The bytes of the regexps at the given index.
         */
        @Override
        public ByteString getRegexpsBytes(int index) {
            // Returns the element as UTF-8 bytes, converting from String if needed.
            return regexps_.getByteString(index);
        }

        /**
         * Validation cache, as in the other messages.
         */
        private byte memoizedIsInitialized = -1;

        /**
         * No required fields exist, so this returns true.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Each element is written as its own field-1 entry in list order. getRaw passes whatever
         * form is stored, so a ByteString element is not decoded first.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            for (int i = 0; i < regexps_.size(); i++) {
                GeneratedMessageV3.writeString(output, 1, regexps_.getRaw(i));
            }
            getUnknownFields().writeTo(output);
        }

        /**
         * Cached after the first call, and must count exactly what writeTo writes.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            {
                // Sums each element's length prefix and bytes. Example: ["a", "bc"] gives (1 + 1)
                // + (1 + 2) = 5.
                int dataSize = 0;
                for (int i = 0; i < regexps_.size(); i++) {
                    dataSize += computeStringSizeNoTag(regexps_.getRaw(i));
                }
                size += dataSize;
                // Adds one tag byte per element, since tag 10 fits in a single byte; the example
                // above then totals 5 + 2 = 7.
                size += 1 * getRegexpsList().size();
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Lists are compared in order, so ["a", "b"] and ["b", "a"] are not equal.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof TextPattern)) {
                return super.equals(obj);
            }
            TextPattern other = (TextPattern) obj;

            if (!getRegexpsList()
                    .equals(other.getRegexpsList())) return false;
            if (!getUnknownFields().equals(other.getUnknownFields())) return false;
            return true;
        }

        /**
         * Mixes in the list only when it has elements, and caches the result in memoizedHashCode
         * like the other messages.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            if (getRegexpsCount() > 0) {
                hash = (37 * hash) + REGEXPS_FIELD_NUMBER;
                hash = (53 * hash) + getRegexpsList().hashCode();
            }
            hash = (29 * hash) + getUnknownFields().hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * In-memory parse entry points, all going through PARSER.
         */
        public static TextPattern parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TextPattern parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TextPattern parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TextPattern parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TextPattern parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TextPattern parseFrom(byte[] data,
                                                              ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Stream parse entry points, delimited or not, sharing the same PARSER.
         */
        public static TextPattern parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TextPattern parseFrom(InputStream input,
                                                              ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static TextPattern parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static TextPattern parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static TextPattern parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TextPattern parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * A fresh empty builder through the static factory.
         */
        @Override
        public TextPattern.Builder newBuilderForType() {
            return newBuilder();
        }

        public static TextPattern.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Preloads a builder with prototype's list; mergeFrom adopts that list without copying
         * when the builder is empty.
         */
        public static TextPattern.Builder newBuilder(TextPattern prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * A non-default message is merged into a new builder; the builder copies the list before
         * its first change.
         */
        @Override
        public TextPattern.Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new TextPattern.Builder() : new TextPattern.Builder().mergeFrom(this);
        }

        /**
         * Creates a builder that reports changes to the given parent.
         */
        @Override
        protected TextPattern.Builder newBuilderForType(
                GeneratedMessageV3.BuilderParent parent) {
            TextPattern.Builder builder = new TextPattern.Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code tableau.semantics.TextPattern}
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<TextPattern.Builder> implements
                TextPatternOrBuilder {
            /**
             * Bit 0x1 records that regexps_ was assigned or prepared for change in this builder,
             * so buildPartial0 hands it to the message.
             */
            private int bitField0_;

            /**
             * Static descriptor access on the builder.
             */
            public static final Descriptors.Descriptor getDescriptor() {
                return NameOuterClass.internal_static_tableau_semantics_TextPattern_descriptor;
            }

            /**
             * Accessor table shared with the message class.
             */
            @Override
            protected GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return NameOuterClass.internal_static_tableau_semantics_TextPattern_fieldAccessorTable.ensureFieldAccessorsInitialized(
                        NameOuterClass.TextPattern.class, NameOuterClass.TextPattern.Builder.class);
            }

            // Construct using NameOuterClass.TextPattern.newBuilder()
            private Builder() {

            }

            /**
             * Parent-linked constructor for nested use.
             */
            private Builder(
                    GeneratedMessageV3.BuilderParent parent) {
                super(parent);

            }

            /**
             * Goes back to the shared empty list and clears the bit, so a later build keeps the
             * message's own empty list.
             */
            @Override
            public TextPattern.Builder clear() {
                super.clear();
                bitField0_ = 0;
                regexps_ = LazyStringArrayList.emptyList();
                return this;
            }

            /**
             * Same descriptor as TextPattern.getDescriptor.
             */
            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return NameOuterClass.internal_static_tableau_semantics_TextPattern_descriptor;
            }

            /**
             * Returns the shared empty TextPattern.
             */
            @Override
            public TextPattern getDefaultInstanceForType() {
                return TextPattern.getDefaultInstance();
            }

            /**
             * Validation cannot fail here, so this matches buildPartial.
             */
            @Override
            public TextPattern build() {
                TextPattern result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Without bit 0x1 the new message keeps its empty list; with it, buildPartial0 hands
             * over this builder's list.
             */
            @Override
            public TextPattern buildPartial() {
                TextPattern result = new TextPattern(this);
                if (bitField0_ != 0) {
                    buildPartial0(result);
                }
                onBuilt();
                return result;
            }

            /**
             * Freezes the list and shares it with the result instead of copying it. Because the
             * list is then no longer modifiable, the next change to this builder goes through
             * ensureRegexpsIsMutable, which copies it, so the built message stays unchanged.
             */
            private void buildPartial0(TextPattern result) {
                int from_bitField0_ = bitField0_;
                if (((from_bitField0_ & 0x00000001) != 0)) {
                    regexps_.makeImmutable();
                    result.regexps_ = regexps_;
                }
            }

            /**
             * Narrows the return type of the base-class copy.
             */
            @Override
            public TextPattern.Builder clone() {
                return super.clone();
            }

            /**
             * Reflective mutators that only narrow the return type.
             */
            @Override
            public TextPattern.Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.setField(field, value);
            }

            @Override
            public TextPattern.Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public TextPattern.Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public TextPattern.Builder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public TextPattern.Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.addRepeatedField(field, value);
            }

            /**
             * Typed merge for TextPattern, reflective merge for other message types.
             */
            @Override
            public TextPattern.Builder mergeFrom(Message other) {
                if (other instanceof TextPattern) {
                    return mergeFrom((TextPattern) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Appends other's elements after this builder's. Example: this builder has ["a"] and
             * other has ["b", "c"], giving ["a", "b", "c"].
             */
            public TextPattern.Builder mergeFrom(TextPattern other) {
                if (other == TextPattern.getDefaultInstance()) return this;
                if (!other.regexps_.isEmpty()) {
                    // When this builder is empty it simply adopts other's list object. Other's
                    // list is not modifiable, so a later add copies it first through
                    // ensureRegexpsIsMutable.
                    if (regexps_.isEmpty()) {
                        regexps_ = other.regexps_;
                        bitField0_ |= 0x00000001;
                    } else {
                        // Copies the list first if it is shared or frozen, so other's list is not
                        // modified by the addAll.
                        ensureRegexpsIsMutable();
                        regexps_.addAll(other.regexps_);
                    }
                    onChanged();
                }
                // Merges unknown fields too, so they are not dropped.
                this.mergeUnknownFields(other.getUnknownFields());
                onChanged();
                return this;
            }

            /**
             * Builder state is valid to build at any time.
             */
            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Each tag 10 (field 1, length-delimited) appends one string, so elements keep the
             * order they have in the input. Unknown tags are kept and an end-group tag stops the
             * loop.
             */
            @Override
            public TextPattern.Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                // A null registry is rejected before any reading.
                if (extensionRegistry == null) {
                    throw new NullPointerException();
                }
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: {
                                // Invalid UTF-8 throws InvalidProtocolBufferException before
                                // anything is added.
                                String s = input.readStringRequireUtf8();
                                ensureRegexpsIsMutable();
                                regexps_.add(s);
                                break;
                            } // case 10
                            default: {
                                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true; // was an endgroup tag
                                }
                                break;
                            } // default:
                        } // switch (tag)
                    } // while (!done)
                } catch (InvalidProtocolBufferException e) {
                    // Rethrows the original IOException when the parse error only wraps one.
                    throw e.unwrapIOException();
                } finally {
                    // Notifies any parent even when parsing stopped with an error.
                    onChanged();
                } // finally
                return this;
            }

            /**
             * Starts as the shared empty list and is copied before its first change.
             */
            private LazyStringArrayList regexps_ = LazyStringArrayList.emptyList();

            /**
             * Copy-on-write step: a list that is shared, frozen or the empty default is replaced
             * by a modifiable copy. Bit 0x1 is set so buildPartial0 will hand the list over.
             */
            private void ensureRegexpsIsMutable() {
                if (!regexps_.isModifiable()) {
                    regexps_ = new LazyStringArrayList(regexps_);
                }
                bitField0_ |= 0x00000001;
            }

            /**
             * <code>repeated string regexps = 1;</code>
             *
             * @return A list containing the regexps.
             */
            public ProtocolStringList getRegexpsList() {
                // Freezes the list before returning it, so the caller gets a snapshot; the next
                // change here copies the list rather than altering what was returned.
                regexps_.makeImmutable();
                return regexps_;
            }

            /**
             * <code>repeated string regexps = 1;</code>
             *
             * @return The count of regexps.
             */
            public int getRegexpsCount() {
                // Reads the current size without freezing the list.
                return regexps_.size();
            }

            /**
             * <code>repeated string regexps = 1;</code>
             *
             * @param index The index of the element to return.
             * @return The regexps at the given index.
             */
            public String getRegexps(int index) {
                // Indexes the list directly; an index out of range throws
                // IndexOutOfBoundsException.
                return regexps_.get(index);
            }

            /**
             * <code>repeated string regexps = 1;</code>
             *
             * @param index The index of the value to return.
             * @return The bytes of the regexps at the given index.
             */
            public ByteString getRegexpsBytes(int index) {
                // Returns the element as UTF-8 bytes, converting from String if needed.
                return regexps_.getByteString(index);
            }

            /**
             * <code>repeated string regexps = 1;</code>
             *
             * @param index The index to set the value at.
             * @param value The regexps to set.
             * @return This builder for chaining.
             */
            public TextPattern.Builder setRegexps(
                    int index, String value) {
                // Null is rejected. The index must already exist, since the underlying list's set
                // throws IndexOutOfBoundsException for any other index.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureRegexpsIsMutable();
                regexps_.set(index, value);
                bitField0_ |= 0x00000001;
                onChanged();
                return this;
            }

            /**
             * <code>repeated string regexps = 1;</code>
             *
             * @param value The regexps to add.
             * @return This builder for chaining.
             */
            public TextPattern.Builder addRegexps(
                    String value) {
                // Null is rejected before the list is copied, so a failed call leaves the builder
                // unchanged.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureRegexpsIsMutable();
                regexps_.add(value);
                bitField0_ |= 0x00000001;
                onChanged();
                return this;
            }

            /**
             * <code>repeated string regexps = 1;</code>
             *
             * @param values The regexps to add.
             * @return This builder for chaining.
             */
            public TextPattern.Builder addAllRegexps(
                    Iterable<String> values) {
                // Makes the list modifiable first, then appends the values in iteration order
                // through the library helper.
                ensureRegexpsIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, regexps_);
                bitField0_ |= 0x00000001;
                onChanged();
                return this;
            }

            /**
             * <code>repeated string regexps = 1;</code>
             *
             * @return This builder for chaining.
             */
            public TextPattern.Builder clearRegexps() {
                // Drops every element by switching back to the shared empty list, and clears bit
                // 0x1.
                regexps_ = LazyStringArrayList.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
                return this;
            }

            /**
             * <code>repeated string regexps = 1;</code>
             *
             * @param value The bytes of the regexps to add.
             * @return This builder for chaining.
             */
            public TextPattern.Builder addRegexpsBytes(
                    ByteString value) {
                // Checks the UTF-8 encoding before adding, so an invalid value throws
                // IllegalArgumentException and the list is left unchanged.
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);
                ensureRegexpsIsMutable();
                regexps_.add(value);
                bitField0_ |= 0x00000001;
                onChanged();
                return this;
            }

            /**
             * Narrow the return types of the base-class unknown-field methods.
             */
            @Override
            public final TextPattern.Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final TextPattern.Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

        }

        /**
         * Shared empty TextPattern used by getters of unset fields and by identity checks in
         * merges.
         */
        private static final TextPattern DEFAULT_INSTANCE;

        static {
            // Created with the private constructor, so its list is empty.
            DEFAULT_INSTANCE = new TextPattern();
        }

        /**
         * Static access to the shared empty instance.
         */
        public static TextPattern getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Parser used by every TextPattern parseFrom form; each call works on its own builder.
         */
        private static final Parser<TextPattern>
                PARSER = new AbstractParser<TextPattern>() {
            @Override
            public TextPattern parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                Builder builder = newBuilder();
                try {
                    builder.mergeFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // Attaches the partly read message to a parse failure.
                    throw e.setUnfinishedMessage(builder.buildPartial());
                } catch (UninitializedMessageException e) {
                    // Turns a missing-required-field failure into a parse exception that carries
                    // the partial message.
                    throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
                } catch (IOException e) {
                    // Wraps a stream failure in a parse exception that carries the partial
                    // message.
                    throw new InvalidProtocolBufferException(e)
                            .setUnfinishedMessage(builder.buildPartial());
                }
                // Returns without the isInitialized check, which the calling AbstractParser
                // methods perform.
                return builder.buildPartial();
            }
        };

        /**
         * Static access to the shared parser.
         */
        public static Parser<TextPattern> parser() {
            return PARSER;
        }

        /**
         * Instance access to the shared parser.
         */
        @Override
        public Parser<TextPattern> getParserForType() {
            return PARSER;
        }

        /**
         * Returns the shared empty instance.
         */
        @Override
        public TextPattern getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }

    /**
     * Per-message descriptors and accessor tables. They are assigned once in the static block
     * below and read by each message's getDescriptor and internalGetFieldAccessorTable.
     */
    private static final Descriptors.Descriptor internal_static_tableau_semantics_Name_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_semantics_Name_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_tableau_semantics_NameCharacteristics_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_semantics_NameCharacteristics_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_tableau_semantics_TextPattern_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_semantics_TextPattern_fieldAccessorTable;

    /**
     * Returns the file descriptor built in the static block; it is non-null once NameOuterClass
     * has been initialized.
     */
    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Set once by the static block below and not reassigned afterwards.
     */
    private static Descriptors.FileDescriptor descriptor;

    static {
        // The serialized schema that internalBuildGeneratedFileFrom parses. Its field numbers,
        // types and message order must match the tag handling and accessor names in the classes
        // above.
        String[] descriptorData = {
                "\n\nname.proto\022\021tableau.semantics\"H\n\004Name\022"
                        + "\016\n\006locale\030\001 \001(\t\022\014\n\004name\030\002 \001(\t\022\016\n\006weight\030"
                        + "\003 \001(\001\022\022\n\nis_primary\030\004 \001(\b\"U\n\023NameCharact"
                        + "eristics\0226\n\014text_pattern\030\001 \001(\0132\036.tableau"
                        + ".semantics.TextPatternH\000B\006\n\004kind\"\036\n\013Text"
                        + "Pattern\022\017\n\007regexps\030\001 \003(\tBf\n\025com.tableau."
                        + "semanticsZMcode.sourcehosting.example/sem"
                        + "antics/semantics-service-go-interface/sem"
                        + "anticsb\006proto3"
        };
        // The empty array means the schema imports no other descriptor files.
        descriptor = Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[]{
                        });
        // Message types are taken by position, 0 for Name, 1 for NameCharacteristics and 2 for
        // TextPattern, so the schema's message order must not change without updating these
        // indexes.
        internal_static_tableau_semantics_Name_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // The names are the camel-case stems the accessor table uses to find methods such as
        // getLocale and setLocale reflectively, in field-number order.
        internal_static_tableau_semantics_Name_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_semantics_Name_descriptor,
                new String[]{"Locale", "Name", "Weight", "IsPrimary",});
        internal_static_tableau_semantics_NameCharacteristics_descriptor =
                getDescriptor().getMessageTypes().get(1);
        // "TextPattern" binds the message field, and "Kind" binds the choice, through methods such
        // as getKindCase and clearKind.
        internal_static_tableau_semantics_NameCharacteristics_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_semantics_NameCharacteristics_descriptor,
                new String[]{"TextPattern", "Kind",});
        internal_static_tableau_semantics_TextPattern_descriptor =
                getDescriptor().getMessageTypes().get(2);
        // The one name binds the repeated-field accessors, such as getRegexpsList and addRegexps.
        internal_static_tableau_semantics_TextPattern_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_semantics_TextPattern_descriptor,
                new String[]{"Regexps",});
    }

}
