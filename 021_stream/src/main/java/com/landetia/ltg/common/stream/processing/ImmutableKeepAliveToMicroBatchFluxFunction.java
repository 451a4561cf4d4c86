package com.landetia.ltg.common.stream.processing;

import java.util.ArrayList;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link KeepAliveToMicroBatchFluxFunction}.
 * <p>
 * Use the builder to create immutable instances: {@code ImmutableKeepAliveToMicroBatchFluxFunction.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableKeepAliveToMicroBatchFluxFunction<T extends com.landetia.ltg.common.dto.units.TimeRecord>
    extends KeepAliveToMicroBatchFluxFunction<T> {
  private final PacketInterval packetInterval;
  private final int maxPacketInjectionCount;

  // Builder values are pushed into the shim first. Attributes left unset then fall back to the
  // superclass defaults through the shim getters.
  private ImmutableKeepAliveToMicroBatchFluxFunction(Builder<T> builder) {
    if (builder.packetInterval != null) {
      initShim.packetInterval(builder.packetInterval);
    }
    // The opt bit is needed because 0 is a valid count and cannot mark a value as unset.
    if (builder.maxPacketInjectionCountIsSet()) {
      initShim.maxPacketInjectionCount(builder.maxPacketInjectionCount);
    }
    this.packetInterval = initShim.getPacketInterval();
    this.maxPacketInjectionCount = initShim.getMaxPacketInjectionCount();
    // Clearing the shim switches the getters over to the final fields, so it must stay the last
    // step.
    this.initShim = null;
  }

  // Used by the with-methods, whose values are already checked, so no defaults are applied.
  private ImmutableKeepAliveToMicroBatchFluxFunction(
      PacketInterval packetInterval,
      int maxPacketInjectionCount) {
    this.packetInterval = packetInterval;
    this.maxPacketInjectionCount = maxPacketInjectionCount;
    this.initShim = null;
  }

  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  // The shim lives only while the object is being constructed. It is volatile so that getters see
  // null once construction has finished.
  private transient volatile InitShim initShim = new InitShim();

  // Tracks each attribute's init stage. A default that calls another getter gets the computed
  // value, and a default that reaches itself is reported as a cycle instead of recursing forever.
  private final class InitShim {
    private PacketInterval packetInterval;
    private int packetIntervalBuildStage = STAGE_UNINITIALIZED;

    PacketInterval getPacketInterval() {
      // Seeing INITIALIZING here means this getter was re-entered while its own default was still
      // being computed.
      if (packetIntervalBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (packetIntervalBuildStage == STAGE_UNINITIALIZED) {
        packetIntervalBuildStage = STAGE_INITIALIZING;
        // The superclass default must not return null; a null fails construction here.
        this.packetInterval = Objects.requireNonNull(ImmutableKeepAliveToMicroBatchFluxFunction.super.getPacketInterval(), "packetInterval");
        packetIntervalBuildStage = STAGE_INITIALIZED;
      }
      return this.packetInterval;
    }

    void packetInterval(PacketInterval packetInterval) {
      this.packetInterval = packetInterval;
      packetIntervalBuildStage = STAGE_INITIALIZED;
    }

    private int maxPacketInjectionCount;
    private int maxPacketInjectionCountBuildStage = STAGE_UNINITIALIZED;

    int getMaxPacketInjectionCount() {
      if (maxPacketInjectionCountBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      // Same staging as packetInterval, but there is no null check because the value is a
      // primitive.
      if (maxPacketInjectionCountBuildStage == STAGE_UNINITIALIZED) {
        maxPacketInjectionCountBuildStage = STAGE_INITIALIZING;
        this.maxPacketInjectionCount = ImmutableKeepAliveToMicroBatchFluxFunction.super.getMaxPacketInjectionCount();
        maxPacketInjectionCountBuildStage = STAGE_INITIALIZED;
      }
      return this.maxPacketInjectionCount;
    }

    void maxPacketInjectionCount(int maxPacketInjectionCount) {
      this.maxPacketInjectionCount = maxPacketInjectionCount;
      maxPacketInjectionCountBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      ArrayList<String> attributes = new ArrayList<>();
      if (packetIntervalBuildStage == STAGE_INITIALIZING) attributes.add("packetInterval");
      if (maxPacketInjectionCountBuildStage == STAGE_INITIALIZING) attributes.add("maxPacketInjectionCount");
      return "Cannot build KeepAliveToMicroBatchFluxFunction, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * The interval after no messages has arrived before a keepalive is generated.
   */
  @Override
  public PacketInterval getPacketInterval() {
    // The volatile field is read once, so the null check and the use see the same reference.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getPacketInterval()
        : this.packetInterval;
  }

  /**
   * The maximum number of keepalives to push before stopping it.
   */
  @Override
  public int getMaxPacketInjectionCount() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getMaxPacketInjectionCount()
        : this.maxPacketInjectionCount;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link KeepAliveToMicroBatchFluxFunction#getPacketInterval() packetInterval} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for packetInterval
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKeepAliveToMicroBatchFluxFunction<T> withPacketInterval(PacketInterval value) {
    // This is a reference comparison only; an equal but distinct value still produces a copy. Null
    // is rejected after the check.
    if (this.packetInterval == value) return this;
    PacketInterval newValue = Objects.requireNonNull(value, "packetInterval");
    return new ImmutableKeepAliveToMicroBatchFluxFunction<>(newValue, this.maxPacketInjectionCount);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link KeepAliveToMicroBatchFluxFunction#getMaxPacketInjectionCount() maxPacketInjectionCount} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxPacketInjectionCount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKeepAliveToMicroBatchFluxFunction<T> withMaxPacketInjectionCount(int value) {
    // An equal count returns this instance unchanged.
    if (this.maxPacketInjectionCount == value) return this;
    return new ImmutableKeepAliveToMicroBatchFluxFunction<>(this.packetInterval, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableKeepAliveToMicroBatchFluxFunction} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableKeepAliveToMicroBatchFluxFunction
        && equalTo((ImmutableKeepAliveToMicroBatchFluxFunction<?>) another);
  }

  private boolean equalTo(ImmutableKeepAliveToMicroBatchFluxFunction<?> another) {
    // The fields are compared directly because packetInterval is never null after construction.
    return packetInterval.equals(another.packetInterval)
        && maxPacketInjectionCount == another.maxPacketInjectionCount;
  }

  /**
   * Computes a hash code from attributes: {@code packetInterval}, {@code maxPacketInjectionCount}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    // Each step computes h * 33 + value, wrapping on int overflow. Starting from 5381, the first
    // step gives 177573 plus the interval's hash.
    h += (h << 5) + packetInterval.hashCode();
    h += (h << 5) + maxPacketInjectionCount;
    return h;
  }

  /**
   * Prints the immutable value {@code KeepAliveToMicroBatchFluxFunction} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "KeepAliveToMicroBatchFluxFunction{"
        + "packetInterval=" + packetInterval
        + ", maxPacketInjectionCount=" + maxPacketInjectionCount
        + "}";
  }

  /**
   * Construct a new immutable {@code ImmutableKeepAliveToMicroBatchFluxFunction} instance.
   * @param <T> generic parameter T
   * @param instance The instance to copy
   * @return A copied immutable ImmutableKeepAliveToMicroBatchFluxFunction instance
   */
  @SuppressWarnings("unchecked")
  public static <T extends com.landetia.ltg.common.dto.units.TimeRecord> ImmutableKeepAliveToMicroBatchFluxFunction<T> copyOf(KeepAliveToMicroBatchFluxFunction<T> instance) {
    // An instance that is already immutable is returned as is, with no copy.
    if (instance instanceof ImmutableKeepAliveToMicroBatchFluxFunction<?>) {
      return (ImmutableKeepAliveToMicroBatchFluxFunction<T>) instance;
    }
    return ImmutableKeepAliveToMicroBatchFluxFunction.<T>builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableKeepAliveToMicroBatchFluxFunction ImmutableKeepAliveToMicroBatchFluxFunction}.
   * @param <T> generic parameter T
   * @return A new ImmutableKeepAliveToMicroBatchFluxFunction builder
   */
  public static <T extends com.landetia.ltg.common.dto.units.TimeRecord> ImmutableKeepAliveToMicroBatchFluxFunction.Builder<T> builder() {
    return new ImmutableKeepAliveToMicroBatchFluxFunction.Builder<>();
  }

  /**
   * Builds instances of type {@link ImmutableKeepAliveToMicroBatchFluxFunction ImmutableKeepAliveToMicroBatchFluxFunction}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder<T extends com.landetia.ltg.common.dto.units.TimeRecord> {
    private static final long OPT_BIT_MAX_PACKET_INJECTION_COUNT = 0x1L;
    /**
     * There is one bit per primitive attribute, since primitives have no null to mark unset.
     */
    private long optBits;

    @Nullable
    private PacketInterval packetInterval;
    private int maxPacketInjectionCount;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code KeepAliveToMicroBatchFluxFunction} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> from(KeepAliveToMicroBatchFluxFunction<T> instance) {
      Objects.requireNonNull(instance, "instance");
      // from() reads through the getters, so the source's default values become explicit values in
      // the builder.
      packetInterval(instance.getPacketInterval());
      maxPacketInjectionCount(instance.getMaxPacketInjectionCount());
      return this;
    }

    /**
     * Initializes the value for the {@link KeepAliveToMicroBatchFluxFunction#getPacketInterval() packetInterval} attribute.
     * @param packetInterval The value for packetInterval 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> packetInterval(PacketInterval packetInterval) {
      // Null is rejected when set rather than at build time.
      this.packetInterval = Objects.requireNonNull(packetInterval, "packetInterval");
      return this;
    }

    /**
     * Initializes the value for the {@link KeepAliveToMicroBatchFluxFunction#getMaxPacketInjectionCount() maxPacketInjectionCount} attribute.
     * @param maxPacketInjectionCount The value for maxPacketInjectionCount 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> maxPacketInjectionCount(int maxPacketInjectionCount) {
      this.maxPacketInjectionCount = maxPacketInjectionCount;
      optBits |= OPT_BIT_MAX_PACKET_INJECTION_COUNT;
      return this;
    }

    /**
     * Builds a new {@link ImmutableKeepAliveToMicroBatchFluxFunction ImmutableKeepAliveToMicroBatchFluxFunction}.
     * @return An immutable instance of KeepAliveToMicroBatchFluxFunction
     * @throws java.lang.IllegalStateException if the attribute initializers form a cycle
     */
    public ImmutableKeepAliveToMicroBatchFluxFunction<T> build() {
      return new ImmutableKeepAliveToMicroBatchFluxFunction<>(this);
    }

    private boolean maxPacketInjectionCountIsSet() {
      return (optBits & OPT_BIT_MAX_PACKET_INJECTION_COUNT) != 0;
    }
  }
}
