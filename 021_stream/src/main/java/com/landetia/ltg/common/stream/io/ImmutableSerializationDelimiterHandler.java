package com.landetia.ltg.common.stream.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link SerializationDelimiterHandler}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableSerializationDelimiterHandler.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableSerializationDelimiterHandler implements SerializationDelimiterHandler {
  private final String delimiter;
  private final boolean isReadLengthWord;
  private final int numBytesPerPacket;
  private final byte[] delimiterBytes;
  // Per-attribute stage: -1 while its initializer runs, 0 before it runs, 1 once a value is known.
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;

  // Used by the with* methods. The three given values are fixed first, then delimiterBytes is
  // derived from them through the interface default.
  private ImmutableSerializationDelimiterHandler(String delimiter, boolean isReadLengthWord, int numBytesPerPacket) {
    this.delimiter = delimiter;
    this.isReadLengthWord = isReadLengthWord;
    this.numBytesPerPacket = numBytesPerPacket;
    // The shim exists only while the constructor runs, so default initializers that call getters
    // see values from this build.
    this.initShim = new InitShim();
    this.initShim.delimiter(this.delimiter);
    this.initShim.isReadLengthWord(this.isReadLengthWord);
    this.initShim.numBytesPerPacket(this.numBytesPerPacket);
    this.delimiterBytes = this.initShim.getDelimiterBytes();
    // Dropping the shim makes every getter read the final fields from now on.
    this.initShim = null;
  }

  // Builder path: attributes left unset fall back to interface defaults, which the shim computes
  // only on request.
  private ImmutableSerializationDelimiterHandler(Builder builder) {
    this.initShim = new InitShim();
    // A null delimiter means it was never set, since the builder's setter rejects null.
    if (builder.delimiter != null) {
      initShim.delimiter(builder.delimiter);
    }
    if (builder.isReadLengthWordIsSet()) {
      initShim.isReadLengthWord(builder.isReadLengthWord);
    }
    if (builder.numBytesPerPacketIsSet()) {
      initShim.numBytesPerPacket(builder.numBytesPerPacket);
    }
    // Read order does not matter; the shim resolves any dependency between defaults on demand.
    this.delimiter = initShim.getDelimiter();
    this.isReadLengthWord = initShim.isReadLengthWord();
    this.numBytesPerPacket = initShim.getNumBytesPerPacket();
    this.delimiterBytes = initShim.getDelimiterBytes();
    this.initShim = null;
  }

  // Non-null only during construction. Transient, so it is never serialized.
  private transient volatile InitShim initShim;

  private final class InitShim {
    private String delimiter;
    private int delimiterBuildStage;

    String getDelimiter() {
      // Reaching an attribute whose initializer is still running means the defaults depend on each
      // other in a loop. It fails fast instead of recursing forever.
      if (delimiterBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      // The default is computed at most once per instance, then cached.
      if (delimiterBuildStage == STAGE_UNINITIALIZED) {
        delimiterBuildStage = STAGE_INITIALIZING;
        // A null default for the delimiter is rejected.
        this.delimiter = Objects.requireNonNull(ImmutableSerializationDelimiterHandler.this.getDelimiterInitialize(), "delimiter");
        delimiterBuildStage = STAGE_INITIALIZED;
      }
      return this.delimiter;
    }

    /**
     * An explicit value marks the stage as initialized, so the default is never consulted.
     */
    void delimiter(String delimiter) {
      this.delimiter = delimiter;
      delimiterBuildStage = STAGE_INITIALIZED;
    }

    private boolean isReadLengthWord;
    private int isReadLengthWordBuildStage;

    boolean isReadLengthWord() {
      if (isReadLengthWordBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (isReadLengthWordBuildStage == STAGE_UNINITIALIZED) {
        isReadLengthWordBuildStage = STAGE_INITIALIZING;
        this.isReadLengthWord = ImmutableSerializationDelimiterHandler.this.isReadLengthWordInitialize();
        isReadLengthWordBuildStage = STAGE_INITIALIZED;
      }
      return this.isReadLengthWord;
    }

    void isReadLengthWord(boolean isReadLengthWord) {
      this.isReadLengthWord = isReadLengthWord;
      isReadLengthWordBuildStage = STAGE_INITIALIZED;
    }

    private int numBytesPerPacket;
    private int numBytesPerPacketBuildStage;

    int getNumBytesPerPacket() {
      if (numBytesPerPacketBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (numBytesPerPacketBuildStage == STAGE_UNINITIALIZED) {
        numBytesPerPacketBuildStage = STAGE_INITIALIZING;
        this.numBytesPerPacket = ImmutableSerializationDelimiterHandler.this.getNumBytesPerPacketInitialize();
        numBytesPerPacketBuildStage = STAGE_INITIALIZED;
      }
      return this.numBytesPerPacket;
    }

    void numBytesPerPacket(int numBytesPerPacket) {
      this.numBytesPerPacket = numBytesPerPacket;
      numBytesPerPacketBuildStage = STAGE_INITIALIZED;
    }

    private byte[] delimiterBytes;
    private int delimiterBytesBuildStage;

    /**
     * delimiterBytes has no setter. It always comes from the interface default, which may read the
     * other attributes through this shim.
     */
    byte[] getDelimiterBytes() {
      if (delimiterBytesBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (delimiterBytesBuildStage == STAGE_UNINITIALIZED) {
        delimiterBytesBuildStage = STAGE_INITIALIZING;
        this.delimiterBytes = Objects.requireNonNull(ImmutableSerializationDelimiterHandler.this.getDelimiterBytesInitialize(), "delimiterBytes");
        delimiterBytesBuildStage = STAGE_INITIALIZED;
      }
      return this.delimiterBytes;
    }

    /**
     * Names every attribute currently mid-initialization, which are the members of the cycle.
     */
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (delimiterBuildStage == STAGE_INITIALIZING) attributes.add("delimiter");
      if (isReadLengthWordBuildStage == STAGE_INITIALIZING) attributes.add("isReadLengthWord");
      if (numBytesPerPacketBuildStage == STAGE_INITIALIZING) attributes.add("numBytesPerPacket");
      if (delimiterBytesBuildStage == STAGE_INITIALIZING) attributes.add("delimiterBytes");
      return "Cannot build SerializationDelimiterHandler, attribute initializers form cycle" + attributes;
    }
  }

  private String getDelimiterInitialize() {
    // The super call reaches the interface default directly; calling getDelimiter() here would
    // route back through the shim.
    return SerializationDelimiterHandler.super.getDelimiter();
  }

  private boolean isReadLengthWordInitialize() {
    return SerializationDelimiterHandler.super.isReadLengthWord();
  }

  private int getNumBytesPerPacketInitialize() {
    return SerializationDelimiterHandler.super.getNumBytesPerPacket();
  }

  private byte[] getDelimiterBytesInitialize() {
    return SerializationDelimiterHandler.super.getDelimiterBytes();
  }

  /**
   * @return current value for delimiter
   */
  @Override
  public String getDelimiter() {
    // During construction values come from the shim; afterwards they come from the final field.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getDelimiter()
        : this.delimiter;
  }

  /**
   * @return current value for isReadLengthWord
   */
  @Override
  public boolean isReadLengthWord() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.isReadLengthWord()
        : this.isReadLengthWord;
  }

  /**
   * @return current value for numBytesPerPacket
   */
  @Override
  public int getNumBytesPerPacket() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getNumBytesPerPacket()
        : this.numBytesPerPacket;
  }

  /**
   * @return current value for delimiterBytes
   */
  @Override
  public byte[] getDelimiterBytes() {
    // The stored array is returned as is, with no copy.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getDelimiterBytes()
        : this.delimiterBytes;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SerializationDelimiterHandler#getDelimiter() delimiter} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for delimiter
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSerializationDelimiterHandler withDelimiter(String value) {
    // Uses value equality, unlike the other with* methods. A null argument fails equals and is
    // then rejected by requireNonNull.
    if (this.delimiter.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "delimiter");
    // The new instance derives delimiterBytes again from the new delimiter.
    return new ImmutableSerializationDelimiterHandler(newValue, this.isReadLengthWord, this.numBytesPerPacket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SerializationDelimiterHandler#isReadLengthWord() isReadLengthWord} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isReadLengthWord
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSerializationDelimiterHandler withIsReadLengthWord(boolean value) {
    if (this.isReadLengthWord == value) return this;
    return new ImmutableSerializationDelimiterHandler(this.delimiter, value, this.numBytesPerPacket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SerializationDelimiterHandler#getNumBytesPerPacket() numBytesPerPacket} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for numBytesPerPacket
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSerializationDelimiterHandler withNumBytesPerPacket(int value) {
    if (this.numBytesPerPacket == value) return this;
    return new ImmutableSerializationDelimiterHandler(this.delimiter, this.isReadLengthWord, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableSerializationDelimiterHandler} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableSerializationDelimiterHandler
        && equalTo((ImmutableSerializationDelimiterHandler) another);
  }

  private boolean equalTo(ImmutableSerializationDelimiterHandler another) {
    // The byte arrays are compared by content, not by reference.
    return delimiter.equals(another.delimiter)
        && isReadLengthWord == another.isReadLengthWord
        && numBytesPerPacket == another.numBytesPerPacket
        && Arrays.equals(delimiterBytes, another.delimiterBytes);
  }

  /**
   * Computes a hash code from attributes: {@code delimiter}, {@code isReadLengthWord}, {@code numBytesPerPacket}, {@code delimiterBytes}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Same scheme as the other records, h = 33 * h + fieldHash. The first step gives 5381 * 33 +
    // delimiter hash, which is 177573 + that hash.
    int h = 5381;
    h += (h << 5) + delimiter.hashCode();
    h += (h << 5) + Boolean.hashCode(isReadLengthWord);
    h += (h << 5) + numBytesPerPacket;
    // Content-based, matching the Arrays.equals used in equalTo.
    h += (h << 5) + Arrays.hashCode(delimiterBytes);
    return h;
  }

  /**
   * Prints the immutable value {@code SerializationDelimiterHandler} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "SerializationDelimiterHandler{"
        + "delimiter=" + delimiter
        + ", isReadLengthWord=" + isReadLengthWord
        + ", numBytesPerPacket=" + numBytesPerPacket
        + ", delimiterBytes=" + Arrays.toString(delimiterBytes)
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link SerializationDelimiterHandler} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable SerializationDelimiterHandler instance
   */
  public static ImmutableSerializationDelimiterHandler copyOf(SerializationDelimiterHandler instance) {
    // Already immutable, so it is returned without a copy.
    if (instance instanceof ImmutableSerializationDelimiterHandler) {
      return (ImmutableSerializationDelimiterHandler) instance;
    }
    return ImmutableSerializationDelimiterHandler.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableSerializationDelimiterHandler ImmutableSerializationDelimiterHandler}.
   * <pre>
   * ImmutableSerializationDelimiterHandler.builder()
   *    .delimiter(String) // optional {@link SerializationDelimiterHandler#getDelimiter() delimiter}
   *    .isReadLengthWord(boolean) // optional {@link SerializationDelimiterHandler#isReadLengthWord() isReadLengthWord}
   *    .numBytesPerPacket(int) // optional {@link SerializationDelimiterHandler#getNumBytesPerPacket() numBytesPerPacket}
   *    .build();
   * </pre>
   * @return A new ImmutableSerializationDelimiterHandler builder
   */
  public static ImmutableSerializationDelimiterHandler.Builder builder() {
    return new ImmutableSerializationDelimiterHandler.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableSerializationDelimiterHandler ImmutableSerializationDelimiterHandler}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Primitives cannot signal "unset" (false and 0 are valid values), so these bits record which
     * defaultable attributes were set explicitly.
     */
    private static final long OPT_BIT_IS_READ_LENGTH_WORD = 0x1L;
    private static final long OPT_BIT_NUM_BYTES_PER_PACKET = 0x2L;
    private long optBits;

    @Nullable
    private String delimiter;
    private boolean isReadLengthWord;
    private int numBytesPerPacket;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code SerializationDelimiterHandler} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(SerializationDelimiterHandler instance) {
      // All three values are copied explicitly, so the built copy never falls back to defaults.
      // delimiterBytes is derived again.
      Objects.requireNonNull(instance, "instance");
      delimiter(instance.getDelimiter());
      isReadLengthWord(instance.isReadLengthWord());
      numBytesPerPacket(instance.getNumBytesPerPacket());
      return this;
    }

    /**
     * Initializes the value for the {@link SerializationDelimiterHandler#getDelimiter() delimiter} attribute.
     * @param delimiter The value for delimiter 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder delimiter(String delimiter) {
      this.delimiter = Objects.requireNonNull(delimiter, "delimiter");
      return this;
    }

    /**
     * Initializes the value for the {@link SerializationDelimiterHandler#isReadLengthWord() isReadLengthWord} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link SerializationDelimiterHandler#isReadLengthWord() isReadLengthWord}.</em>
     * @param isReadLengthWord The value for isReadLengthWord 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isReadLengthWord(boolean isReadLengthWord) {
      this.isReadLengthWord = isReadLengthWord;
      optBits |= OPT_BIT_IS_READ_LENGTH_WORD;
      return this;
    }

    /**
     * Initializes the value for the {@link SerializationDelimiterHandler#getNumBytesPerPacket() numBytesPerPacket} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link SerializationDelimiterHandler#getNumBytesPerPacket() numBytesPerPacket}.</em>
     * @param numBytesPerPacket The value for numBytesPerPacket 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder numBytesPerPacket(int numBytesPerPacket) {
      this.numBytesPerPacket = numBytesPerPacket;
      optBits |= OPT_BIT_NUM_BYTES_PER_PACKET;
      return this;
    }

    /**
     * Builds a new {@link ImmutableSerializationDelimiterHandler ImmutableSerializationDelimiterHandler}.
     * @return An immutable instance of SerializationDelimiterHandler
     * @throws java.lang.IllegalStateException if attribute initializers form a cycle
     */
    public ImmutableSerializationDelimiterHandler build() {
      // Never fails for a missing attribute, because every one has a default. It throws only when
      // the default initializers form a cycle.
      return new ImmutableSerializationDelimiterHandler(this);
    }

    private boolean isReadLengthWordIsSet() {
      return (optBits & OPT_BIT_IS_READ_LENGTH_WORD) != 0;
    }

    private boolean numBytesPerPacketIsSet() {
      return (optBits & OPT_BIT_NUM_BYTES_PER_PACKET) != 0;
    }
  }
}
