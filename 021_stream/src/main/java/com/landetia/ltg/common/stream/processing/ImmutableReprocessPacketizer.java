package com.landetia.ltg.common.stream.processing;

import com.landetia.ltg.common.dto.units.SourceStatus;
import com.landetia.ltg.common.dto.units.TimeRecord;

import java.util.ArrayList;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link ReprocessPacketizer}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableReprocessPacketizer.builder()}.
 * @see ReprocessPacketizer
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableReprocessPacketizer<T extends TimeRecord>
    implements ReprocessPacketizer<T> {
  // Both fields are final and set once in a constructor, either from the builder or from the
  // ReprocessPacketizer defaults.
  private final int bufferLength;
  private final SourceStatus sourceStatus;

  // Builder values go into the shim first, so a default initializer that reads the other attribute
  // sees the value the caller set rather than its default.
  private ImmutableReprocessPacketizer(Builder<T> builder) {
    if (builder.bufferLengthIsSet()) {
      initShim.bufferLength(builder.bufferLength);
    }
    if (builder.sourceStatus != null) {
      initShim.sourceStatus(builder.sourceStatus);
    }
    // These calls run the default initializer for any attribute left unset. A default that leads
    // back to its own getter throws IllegalStateException here.
    this.bufferLength = initShim.getBufferLength();
    this.sourceStatus = initShim.getSourceStatus();
    // Clearing the shim makes the getters read the final fields. The volatile write makes that
    // switch visible to other threads.
    this.initShim = null;
  }

  // Used only by the with* methods, which pass values already checked, so no defaults or shim are
  // involved.
  private ImmutableReprocessPacketizer(
      int bufferLength,
      SourceStatus sourceStatus) {
    this.bufferLength = bufferLength;
    this.sourceStatus = sourceStatus;
    this.initShim = null;
  }

  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  // Non-null only while the builder constructor runs. Getters called from default initializers
  // during that time are answered by the shim.
  private transient volatile InitShim initShim = new InitShim();

  private final class InitShim {
    private int bufferLength;
    private int bufferLengthBuildStage = STAGE_UNINITIALIZED;

    int getBufferLength() {
      // INITIALIZING means this getter was reached again while its own default was still being
      // computed, so the defaults form a cycle.
      if (bufferLengthBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (bufferLengthBuildStage == STAGE_UNINITIALIZED) {
        bufferLengthBuildStage = STAGE_INITIALIZING;
        this.bufferLength = ImmutableReprocessPacketizer.this.getBufferLengthInitialize();
        bufferLengthBuildStage = STAGE_INITIALIZED;
      }
      return this.bufferLength;
    }

    void bufferLength(int bufferLength) {
      this.bufferLength = bufferLength;
      bufferLengthBuildStage = STAGE_INITIALIZED;
    }

    private SourceStatus sourceStatus;
    private int sourceStatusBuildStage = STAGE_UNINITIALIZED;

    SourceStatus getSourceStatus() {
      if (sourceStatusBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (sourceStatusBuildStage == STAGE_UNINITIALIZED) {
        sourceStatusBuildStage = STAGE_INITIALIZING;
        // A default that returns null fails the build with NullPointerException naming
        // sourceStatus.
        this.sourceStatus = Objects.requireNonNull(ImmutableReprocessPacketizer.this.getSourceStatusInitialize(), "sourceStatus");
        sourceStatusBuildStage = STAGE_INITIALIZED;
      }
      return this.sourceStatus;
    }

    void sourceStatus(SourceStatus sourceStatus) {
      this.sourceStatus = sourceStatus;
      sourceStatusBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      var attributes = new ArrayList<String>();
      if (bufferLengthBuildStage == STAGE_INITIALIZING) attributes.add("bufferLength");
      if (sourceStatusBuildStage == STAGE_INITIALIZING) attributes.add("sourceStatus");
      return "Cannot build ReprocessPacketizer, attribute initializers form cycle" + attributes;
    }
  }

  private int getBufferLengthInitialize() {
    // Calls the interface's own default method, not this class's override, which would route back
    // into the shim.
    return ReprocessPacketizer.super.getBufferLength();
  }

  private SourceStatus getSourceStatusInitialize() {
    return ReprocessPacketizer.super.getSourceStatus();
  }

  /**
   * The length of the buffer.
   * @return The length of the buffer
   */
  @Override
  public int getBufferLength() {
    // Reads the volatile field once, so the null check and the use see the same value.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getBufferLength()
        : this.bufferLength;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SourceStatus getSourceStatus() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getSourceStatus()
        : this.sourceStatus;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReprocessPacketizer#getBufferLength() bufferLength} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for bufferLength
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReprocessPacketizer<T> withBufferLength(int value) {
    // Primitive compare: an equal length returns this instead of a new copy.
    if (this.bufferLength == value) return this;
    return new ImmutableReprocessPacketizer<T>(value, this.sourceStatus);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ReprocessPacketizer#getSourceStatus() sourceStatus} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for sourceStatus
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableReprocessPacketizer<T> withSourceStatus(SourceStatus value) {
    // The reference check runs before the null check, so passing the current object returns this.
    // Null always throws, since the field is never null.
    if (this.sourceStatus == value) return this;
    SourceStatus newValue = Objects.requireNonNull(value, "sourceStatus");
    return new ImmutableReprocessPacketizer<T>(this.bufferLength, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableReprocessPacketizer} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableReprocessPacketizer<?>
        && equalTo((ImmutableReprocessPacketizer<?>) another);
  }

  private boolean equalTo(ImmutableReprocessPacketizer<?> another) {
    // sourceStatus is never null after construction, so it is dereferenced without a guard.
    return bufferLength == another.bufferLength
        && sourceStatus.equals(another.sourceStatus);
  }

  /**
   * Computes a hash code from attributes: {@code bufferLength}, {@code sourceStatus}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = h*33 + value. Example: bufferLength 10 gives 5381*33 + 10 = 177583,
    // which is then multiplied by 33 and added to the status hash. Int overflow wraps silently.
    int h = 5381;
    h += (h << 5) + bufferLength;
    h += (h << 5) + sourceStatus.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ReprocessPacketizer} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ReprocessPacketizer{"
        + "bufferLength=" + bufferLength
        + ", sourceStatus=" + sourceStatus
        +  "}";
  }

  /**
   * Creates an immutable copy of a {@link ReprocessPacketizer} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ReprocessPacketizer instance
   */
  public static <T extends TimeRecord> ImmutableReprocessPacketizer<T> copyOf(ReprocessPacketizer<T> instance) {
    // The unchecked cast cannot fail at run time because T is erased. An instance of this class is
    // shared as is, not copied.
    if (instance instanceof ImmutableReprocessPacketizer<?>) {
      return (ImmutableReprocessPacketizer<T>) instance;
    }
    return ImmutableReprocessPacketizer.<T>builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableReprocessPacketizer ImmutableReprocessPacketizer}.
   * <pre>
   * ImmutableReprocessPacketizer.&lt;T&gt;builder()
   *    .bufferLength(int) // optional {@link ReprocessPacketizer#getBufferLength() bufferLength}
   *    .sourceStatus(com.landetia.ltg.common.dto.units.SourceStatus) // optional {@link ReprocessPacketizer#getSourceStatus() sourceStatus}
   *    .build();
   * </pre>
   * @return A new ImmutableReprocessPacketizer builder
   */
  public static <T extends TimeRecord> ImmutableReprocessPacketizer.Builder<T> builder() {
    return new ImmutableReprocessPacketizer.Builder<T>();
  }

  /**
   * Builds instances of type {@link ImmutableReprocessPacketizer ImmutableReprocessPacketizer}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder<T extends TimeRecord> {
    /**
     * An int has no null to mark "unset", so a bit in optBits records whether bufferLength was
     * given. sourceStatus uses null instead.
     */
    private static final long OPT_BIT_BUFFER_LENGTH = 0x1L;
    private long optBits;

    private int bufferLength;
    private @Nullable SourceStatus sourceStatus;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ReprocessPacketizer} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> from(ReprocessPacketizer<T> instance) {
      Objects.requireNonNull(instance, "instance");
      // Copying through the getters marks both attributes as set, so the built instance never
      // falls back to defaults.
      bufferLength(instance.getBufferLength());
      sourceStatus(instance.getSourceStatus());
      return this;
    }

    /**
     * Initializes the value for the {@link ReprocessPacketizer#getBufferLength() bufferLength} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ReprocessPacketizer#getBufferLength() bufferLength}.</em>
     * @param bufferLength The value for bufferLength 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> bufferLength(int bufferLength) {
      this.bufferLength = bufferLength;
      optBits |= OPT_BIT_BUFFER_LENGTH;
      return this;
    }

    /**
     * Initializes the value for the {@link ReprocessPacketizer#getSourceStatus() sourceStatus} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ReprocessPacketizer#getSourceStatus() sourceStatus}.</em>
     * @param sourceStatus The value for sourceStatus 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> sourceStatus(SourceStatus sourceStatus) {
      // Rejecting null here keeps null reserved as the builder's "unset" marker.
      this.sourceStatus = Objects.requireNonNull(sourceStatus, "sourceStatus");
      return this;
    }

    /**
     * Builds a new {@link ImmutableReprocessPacketizer ImmutableReprocessPacketizer}.
     * @return An immutable instance of ReprocessPacketizer
     * @throws java.lang.IllegalStateException if attribute initializers form a cycle
     */
    public ImmutableReprocessPacketizer<T> build() {
      return new ImmutableReprocessPacketizer<T>(this);
    }

    private boolean bufferLengthIsSet() {
      return (optBits & OPT_BIT_BUFFER_LENGTH) != 0;
    }
  }
}
