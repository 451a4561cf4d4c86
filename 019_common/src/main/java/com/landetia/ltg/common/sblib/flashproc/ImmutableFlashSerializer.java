package com.landetia.ltg.common.sblib.flashproc;

import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.MicroBatch;
import com.landetia.ltg.common.stream.processing.SortBuffer;
import com.landetia.ltg.common.stream.processing.TimeRecordOrderCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value holder for one required input, holdTime, plus four attributes derived once during
 * construction from the superclass defaults, including the sort buffer.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableFlashSerializer extends FlashSerializer {
  private final DeltaNanos holdTime;
  private final SortBuffer<Ld> sortBuffer;
  private final Consumer<MicroBatch<Ld>> ldBatchTimeChecker;
  private final TimeRecordOrderCheck<Ld> ldRecordOrderChecker;
  private final Function<MicroBatch<LdFlash>, MicroBatch<Ld>> flashToLdFunction;

  /**
   * holdTime must be stored first, because the superclass defaults may read it through
   * getHoldTime, which returns this field.
   */
  private ImmutableFlashSerializer(DeltaNanos holdTime) {
    this.holdTime = holdTime;
    this.sortBuffer = this.initShim.getSortBuffer();
    this.ldBatchTimeChecker = this.initShim.getLdBatchTimeChecker();
    this.ldRecordOrderChecker = this.initShim.getLdRecordOrderChecker();
    this.flashToLdFunction = this.initShim.getFlashToLdFunction();
    // From here on, the public getters read the final fields instead of the shim.
    this.initShim = null;
  }

  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;

  private transient volatile InitShim initShim = new InitShim();

  /**
   * Computes each derived attribute lazily and only once while the constructor runs. Stage -1 on
   * entry means a cycle between defaults and throws IllegalStateException.
   */
  private final class InitShim {
    private int sortBufferBuildStage = STAGE_UNINITIALIZED;
    private SortBuffer<Ld> sortBuffer;

    SortBuffer<Ld> getSortBuffer() {
      if (sortBufferBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (sortBufferBuildStage == STAGE_UNINITIALIZED) {
        sortBufferBuildStage = STAGE_INITIALIZING;
        // A null from the superclass default fails construction with NullPointerException naming
        // the attribute.
        this.sortBuffer = Objects.requireNonNull(ImmutableFlashSerializer.super.getSortBuffer(), "sortBuffer");
        sortBufferBuildStage = STAGE_INITIALIZED;
      }
      return this.sortBuffer;
    }

    private int ldBatchTimeCheckerBuildStage = STAGE_UNINITIALIZED;
    private Consumer<MicroBatch<Ld>> ldBatchTimeChecker;

    Consumer<MicroBatch<Ld>> getLdBatchTimeChecker() {
      if (ldBatchTimeCheckerBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (ldBatchTimeCheckerBuildStage == STAGE_UNINITIALIZED) {
        ldBatchTimeCheckerBuildStage = STAGE_INITIALIZING;
        this.ldBatchTimeChecker = Objects.requireNonNull(ImmutableFlashSerializer.super.getLdBatchTimeChecker(), "ldBatchTimeChecker");
        ldBatchTimeCheckerBuildStage = STAGE_INITIALIZED;
      }
      return this.ldBatchTimeChecker;
    }

    private int ldRecordOrderCheckerBuildStage = STAGE_UNINITIALIZED;
    private TimeRecordOrderCheck<Ld> ldRecordOrderChecker;

    TimeRecordOrderCheck<Ld> getLdRecordOrderChecker() {
      if (ldRecordOrderCheckerBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (ldRecordOrderCheckerBuildStage == STAGE_UNINITIALIZED) {
        ldRecordOrderCheckerBuildStage = STAGE_INITIALIZING;
        this.ldRecordOrderChecker = Objects.requireNonNull(ImmutableFlashSerializer.super.getLdRecordOrderChecker(), "ldRecordOrderChecker");
        ldRecordOrderCheckerBuildStage = STAGE_INITIALIZED;
      }
      return this.ldRecordOrderChecker;
    }

    private int flashToLdFunctionBuildStage = STAGE_UNINITIALIZED;
    private Function<MicroBatch<LdFlash>, MicroBatch<Ld>> flashToLdFunction;

    Function<MicroBatch<LdFlash>, MicroBatch<Ld>> getFlashToLdFunction() {
      if (flashToLdFunctionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (flashToLdFunctionBuildStage == STAGE_UNINITIALIZED) {
        flashToLdFunctionBuildStage = STAGE_INITIALIZING;
        this.flashToLdFunction = Objects.requireNonNull(ImmutableFlashSerializer.super.getFlashToLdFunction(), "flashToLdFunction");
        flashToLdFunctionBuildStage = STAGE_INITIALIZED;
      }
      return this.flashToLdFunction;
    }

    /**
     * Lists the attributes whose computation is on the call stack. Example: "Cannot build
     * FlashSerializer, attribute initializers form cycle[sortBuffer, flashToLdFunction]".
     */
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (sortBufferBuildStage == STAGE_INITIALIZING) attributes.add("sortBuffer");
      if (ldBatchTimeCheckerBuildStage == STAGE_INITIALIZING) attributes.add("ldBatchTimeChecker");
      if (ldRecordOrderCheckerBuildStage == STAGE_INITIALIZING) attributes.add("ldRecordOrderChecker");
      if (flashToLdFunctionBuildStage == STAGE_INITIALIZING) attributes.add("flashToLdFunction");
      return "Cannot build FlashSerializer, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  DeltaNanos getHoldTime() {
    return holdTime;
  }

  /**
   * @return The value of the {@code sortBuffer} attribute
   */
  @Override
  public SortBuffer<Ld> getSortBuffer() {
    // A non-null shim exists only while the constructor runs, when a superclass default is the
    // caller.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getSortBuffer()
        : this.sortBuffer;
  }

  /**
   * @return The value of the {@code ldBatchTimeChecker} attribute
   */
  @Override
  public Consumer<MicroBatch<Ld>> getLdBatchTimeChecker() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getLdBatchTimeChecker()
        : this.ldBatchTimeChecker;
  }

  /**
   * @return The value of the {@code ldRecordOrderChecker} attribute
   */
  @Override
  public TimeRecordOrderCheck<Ld> getLdRecordOrderChecker() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getLdRecordOrderChecker()
        : this.ldRecordOrderChecker;
  }

  /**
   * @return The value of the {@code flashToLdFunction} attribute
   */
  @Override
  public Function<MicroBatch<LdFlash>, MicroBatch<Ld>> getFlashToLdFunction() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getFlashToLdFunction()
        : this.flashToLdFunction;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FlashSerializer#getHoldTime() holdTime} attribute.
   * A reference equality check is used to return {@code this} when the value is the same as the old value.
   * @param value A new value for holdTime
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFlashSerializer withHoldTime(DeltaNanos value) {
    // The reference check runs before the null check. The same holdTime returns this; null throws
    // NullPointerException.
    if (this.holdTime == value) return this;
    DeltaNanos newValue = Objects.requireNonNull(value, "holdTime");
    // The new instance gets its sortBuffer, checkers and function fresh from the superclass
    // defaults. None are shared with this instance.
    return new ImmutableFlashSerializer(newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableFlashSerializer} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableFlashSerializer
        && equalTo((ImmutableFlashSerializer) another);
  }

  /**
   * Equality includes the derived attributes. Equal holdTime values alone do not make two
   * instances equal unless the defaults produce equal values.
   */
  private boolean equalTo(ImmutableFlashSerializer another) {
    return holdTime.equals(another.holdTime)
        && sortBuffer.equals(another.sortBuffer)
        && ldBatchTimeChecker.equals(another.ldBatchTimeChecker)
        && ldRecordOrderChecker.equals(another.ldRecordOrderChecker)
        && flashToLdFunction.equals(another.flashToLdFunction);
  }

  /**
   * Computes a hash code from attributes: {@code holdTime}, {@code sortBuffer}, {@code ldBatchTimeChecker}, {@code ldRecordOrderChecker}, {@code flashToLdFunction}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + x, seeded with 5381, and int overflow wraps silently. After
    // holdTime with hash 2, h is 5381 * 33 + 2 = 177575.
    int h = 5381;
    h += (h << 5) + holdTime.hashCode();
    h += (h << 5) + sortBuffer.hashCode();
    h += (h << 5) + ldBatchTimeChecker.hashCode();
    h += (h << 5) + ldRecordOrderChecker.hashCode();
    h += (h << 5) + flashToLdFunction.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code FlashSerializer} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "FlashSerializer{"
        + "holdTime=" + holdTime
        + ", sortBuffer=" + sortBuffer
        + ", ldBatchTimeChecker=" + ldBatchTimeChecker
        + ", ldRecordOrderChecker=" + ldRecordOrderChecker
        + ", flashToLdFunction=" + flashToLdFunction
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link FlashSerializer} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable FlashSerializer instance
   */
  public static ImmutableFlashSerializer copyOf(FlashSerializer instance) {
    // Any other implementation is rebuilt from its holdTime alone. Its derived values are
    // recomputed rather than copied.
    if (instance instanceof ImmutableFlashSerializer) {
      return (ImmutableFlashSerializer) instance;
    }
    return ImmutableFlashSerializer.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableFlashSerializer ImmutableFlashSerializer}.
   * <pre>
   * ImmutableFlashSerializer.builder()
   *    .holdTime(com.landetia.ltg.common.dto.units.DeltaNanos) // required {@link FlashSerializer#getHoldTime() holdTime}
   *    .build();
   * </pre>
   * @return A new ImmutableFlashSerializer builder
   */
  public static ImmutableFlashSerializer.Builder builder() {
    return new ImmutableFlashSerializer.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableFlashSerializer ImmutableFlashSerializer}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_HOLD_TIME = 0x1L;
    /**
     * The single bit marks holdTime as missing, and the holdTime setter clears it.
     */
    private long initBits = 0x1L;

    private @Nullable DeltaNanos holdTime;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code FlashSerializer} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(FlashSerializer instance) {
      Objects.requireNonNull(instance, "instance");
      holdTime(instance.getHoldTime());
      return this;
    }

    /**
     * Initializes the value for the {@link FlashSerializer#getHoldTime() holdTime} attribute.
     * @param holdTime The value for holdTime 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder holdTime(DeltaNanos holdTime) {
      // The null check runs before the bit is cleared, so a rejected null leaves holdTime counted
      // as missing.
      this.holdTime = Objects.requireNonNull(holdTime, "holdTime");
      initBits &= ~INIT_BIT_HOLD_TIME;
      return this;
    }

    /**
     * Builds a new {@link ImmutableFlashSerializer ImmutableFlashSerializer}.
     * @return An immutable instance of FlashSerializer
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableFlashSerializer build() {
      // Without holdTime the message ends "are not set [holdTime]".
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableFlashSerializer(holdTime);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_HOLD_TIME) != 0) attributes.add("holdTime");
      return "Cannot build FlashSerializer, some of required attributes are not set " + attributes;
    }
  }
}
