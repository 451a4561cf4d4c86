package com.landetia.ltg.common.sblib.flashproc;

import com.landetia.ltg.common.calc.flashcalc.BatchFlashProcessor;
import com.landetia.ltg.common.calc.strikeptcalc.StrikePointProcessor;
import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.units.MicroBatch;
import com.landetia.ltg.common.stream.processing.TimeRecordOrderCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value holder for three required inputs plus five attributes derived once, during construction,
 * from the superclass defaults. After the constructor returns, every getter reads a final field.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableFlashProcessor extends FlashProcessor {
  private final BatchFlashProcessor batchFlashProcessor;
  private final StrikePointProcessor strikePointProcessor;
  private final Predicate<LdFlash> ldFlashFilter;
  private final UnaryOperator<MicroBatch<LdFlash>> batchFlashFilter;
  private final Consumer<MicroBatch<Ld>> ldBatchTimeChecker;
  private final TimeRecordOrderCheck<Ld> ldRecordOrderChecker;
  private final Consumer<MicroBatch<LdFlash>> ldFlashBatchTimeChecker;
  private final TimeRecordOrderCheck<LdFlash> ldFlashRecordOrderChecker;

  private ImmutableFlashProcessor(
      BatchFlashProcessor batchFlashProcessor,
      StrikePointProcessor strikePointProcessor,
      Predicate<LdFlash> ldFlashFilter) {
    // The three inputs must be stored before any derived attribute is computed. The superclass
    // defaults may read them through the overridden getters, which return these fields.
    this.batchFlashProcessor = batchFlashProcessor;
    this.strikePointProcessor = strikePointProcessor;
    this.ldFlashFilter = ldFlashFilter;
    // Each derived attribute goes through the shim. A default that calls another derived getter
    // then gets that value computed on demand, and computed only once.
    this.batchFlashFilter = this.initShim.getBatchFlashFilter();
    this.ldBatchTimeChecker = this.initShim.getLdBatchTimeChecker();
    this.ldRecordOrderChecker = this.initShim.getLdRecordOrderChecker();
    this.ldFlashBatchTimeChecker = this.initShim.getLdFlashBatchTimeChecker();
    this.ldFlashRecordOrderChecker = this.initShim.getLdFlashRecordOrderChecker();
    // Clearing the shim switches the public getters from the shim to the final fields. Until this
    // point, every getter call is routed through the shim.
    this.initShim = null;
  }

  /**
   * Per-attribute build stage: 0 means not yet computed, -1 means its default is running, 1 means
   * the value is cached. Finding -1 on entry means a default needs its own value, directly or
   * through other defaults.
   */
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;

  /**
   * This exists only while the constructor runs. Because it is volatile, a getter that reads null
   * also sees the field writes made before the clear.
   */
  private transient volatile InitShim initShim = new InitShim();

  /**
   * Caches each derived value and detects cycles between defaults. One shim is created per
   * instance, and the constructor drops it.
   */
  private final class InitShim {
    private int batchFlashFilterBuildStage = STAGE_UNINITIALIZED;
    private UnaryOperator<MicroBatch<LdFlash>> batchFlashFilter;

    UnaryOperator<MicroBatch<LdFlash>> getBatchFlashFilter() {
      // Re-entry while the stage is -1 throws IllegalStateException. Without this check the calls
      // would recurse until the stack overflows.
      if (batchFlashFilterBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (batchFlashFilterBuildStage == STAGE_UNINITIALIZED) {
        batchFlashFilterBuildStage = STAGE_INITIALIZING;
        // A null from the superclass default fails construction with NullPointerException naming
        // the attribute.
        this.batchFlashFilter = Objects.requireNonNull(ImmutableFlashProcessor.super.getBatchFlashFilter(), "batchFlashFilter");
        batchFlashFilterBuildStage = STAGE_INITIALIZED;
      }
      return this.batchFlashFilter;
    }

    private int ldBatchTimeCheckerBuildStage = STAGE_UNINITIALIZED;
    private Consumer<MicroBatch<Ld>> ldBatchTimeChecker;

    Consumer<MicroBatch<Ld>> getLdBatchTimeChecker() {
      if (ldBatchTimeCheckerBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (ldBatchTimeCheckerBuildStage == STAGE_UNINITIALIZED) {
        ldBatchTimeCheckerBuildStage = STAGE_INITIALIZING;
        this.ldBatchTimeChecker = Objects.requireNonNull(ImmutableFlashProcessor.super.getLdBatchTimeChecker(), "ldBatchTimeChecker");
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
        this.ldRecordOrderChecker = Objects.requireNonNull(ImmutableFlashProcessor.super.getLdRecordOrderChecker(), "ldRecordOrderChecker");
        ldRecordOrderCheckerBuildStage = STAGE_INITIALIZED;
      }
      return this.ldRecordOrderChecker;
    }

    private int ldFlashBatchTimeCheckerBuildStage = STAGE_UNINITIALIZED;
    private Consumer<MicroBatch<LdFlash>> ldFlashBatchTimeChecker;

    Consumer<MicroBatch<LdFlash>> getLdFlashBatchTimeChecker() {
      if (ldFlashBatchTimeCheckerBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (ldFlashBatchTimeCheckerBuildStage == STAGE_UNINITIALIZED) {
        ldFlashBatchTimeCheckerBuildStage = STAGE_INITIALIZING;
        this.ldFlashBatchTimeChecker = Objects.requireNonNull(ImmutableFlashProcessor.super.getLdFlashBatchTimeChecker(), "ldFlashBatchTimeChecker");
        ldFlashBatchTimeCheckerBuildStage = STAGE_INITIALIZED;
      }
      return this.ldFlashBatchTimeChecker;
    }

    private int ldFlashRecordOrderCheckerBuildStage = STAGE_UNINITIALIZED;
    private TimeRecordOrderCheck<LdFlash> ldFlashRecordOrderChecker;

    TimeRecordOrderCheck<LdFlash> getLdFlashRecordOrderChecker() {
      if (ldFlashRecordOrderCheckerBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (ldFlashRecordOrderCheckerBuildStage == STAGE_UNINITIALIZED) {
        ldFlashRecordOrderCheckerBuildStage = STAGE_INITIALIZING;
        this.ldFlashRecordOrderChecker = Objects.requireNonNull(ImmutableFlashProcessor.super.getLdFlashRecordOrderChecker(), "ldFlashRecordOrderChecker");
        ldFlashRecordOrderCheckerBuildStage = STAGE_INITIALIZED;
      }
      return this.ldFlashRecordOrderChecker;
    }

    /**
     * Lists every attribute whose computation is on the call stack at the throw, which covers the
     * cycle. Example: "Cannot build FlashProcessor, attribute initializers form
     * cycle[batchFlashFilter, ldBatchTimeChecker]".
     */
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (batchFlashFilterBuildStage == STAGE_INITIALIZING) attributes.add("batchFlashFilter");
      if (ldBatchTimeCheckerBuildStage == STAGE_INITIALIZING) attributes.add("ldBatchTimeChecker");
      if (ldRecordOrderCheckerBuildStage == STAGE_INITIALIZING) attributes.add("ldRecordOrderChecker");
      if (ldFlashBatchTimeCheckerBuildStage == STAGE_INITIALIZING) attributes.add("ldFlashBatchTimeChecker");
      if (ldFlashRecordOrderCheckerBuildStage == STAGE_INITIALIZING) attributes.add("ldFlashRecordOrderChecker");
      return "Cannot build FlashProcessor, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  BatchFlashProcessor getBatchFlashProcessor() {
    return batchFlashProcessor;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  StrikePointProcessor getStrikePointProcessor() {
    return strikePointProcessor;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  Predicate<LdFlash> getLdFlashFilter() {
    return ldFlashFilter;
  }

  /**
   * @return The value of the {@code batchFlashFilter} attribute
   */
  @Override
  public UnaryOperator<MicroBatch<LdFlash>> getBatchFlashFilter() {
    // A non-null shim means the constructor is still running, so a superclass default must be the
    // caller. The value is computed once there and reused by the constructor.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getBatchFlashFilter()
        : this.batchFlashFilter;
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
   * @return The value of the {@code ldFlashBatchTimeChecker} attribute
   */
  @Override
  public Consumer<MicroBatch<LdFlash>> getLdFlashBatchTimeChecker() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getLdFlashBatchTimeChecker()
        : this.ldFlashBatchTimeChecker;
  }

  /**
   * @return The value of the {@code ldFlashRecordOrderChecker} attribute
   */
  @Override
  public TimeRecordOrderCheck<LdFlash> getLdFlashRecordOrderChecker() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getLdFlashRecordOrderChecker()
        : this.ldFlashRecordOrderChecker;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FlashProcessor#getBatchFlashProcessor() batchFlashProcessor} attribute.
   * A reference equality check is used to return {@code this} when the value is the same as the old value.
   * @param value A new value for batchFlashProcessor
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFlashProcessor withBatchFlashProcessor(BatchFlashProcessor value) {
    // The reference check runs before the null check. Passing the current value returns this;
    // passing null throws NullPointerException.
    if (this.batchFlashProcessor == value) return this;
    BatchFlashProcessor newValue = Objects.requireNonNull(value, "batchFlashProcessor");
    // The copy reruns all five superclass defaults. Derived values are never carried over from
    // this instance.
    return new ImmutableFlashProcessor(newValue, this.strikePointProcessor, this.ldFlashFilter);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FlashProcessor#getStrikePointProcessor() strikePointProcessor} attribute.
   * A reference equality check is used to return {@code this} when the value is the same as the old value.
   * @param value A new value for strikePointProcessor
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFlashProcessor withStrikePointProcessor(StrikePointProcessor value) {
    if (this.strikePointProcessor == value) return this;
    StrikePointProcessor newValue = Objects.requireNonNull(value, "strikePointProcessor");
    return new ImmutableFlashProcessor(this.batchFlashProcessor, newValue, this.ldFlashFilter);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FlashProcessor#getLdFlashFilter() ldFlashFilter} attribute.
   * A reference equality check is used to return {@code this} when the value is the same as the old value.
   * @param value A new value for ldFlashFilter
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFlashProcessor withLdFlashFilter(Predicate<LdFlash> value) {
    if (this.ldFlashFilter == value) return this;
    Predicate<LdFlash> newValue = Objects.requireNonNull(value, "ldFlashFilter");
    return new ImmutableFlashProcessor(this.batchFlashProcessor, this.strikePointProcessor, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableFlashProcessor} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableFlashProcessor
        && equalTo((ImmutableFlashProcessor) another);
  }

  /**
   * Derived attributes take part in equality. Two instances with equal inputs are equal only if
   * their defaults produce equal values.
   */
  private boolean equalTo(ImmutableFlashProcessor another) {
    return batchFlashProcessor.equals(another.batchFlashProcessor)
        && strikePointProcessor.equals(another.strikePointProcessor)
        && ldFlashFilter.equals(another.ldFlashFilter)
        && batchFlashFilter.equals(another.batchFlashFilter)
        && ldBatchTimeChecker.equals(another.ldBatchTimeChecker)
        && ldRecordOrderChecker.equals(another.ldRecordOrderChecker)
        && ldFlashBatchTimeChecker.equals(another.ldFlashBatchTimeChecker)
        && ldFlashRecordOrderChecker.equals(another.ldFlashRecordOrderChecker);
  }

  /**
   * Computes a hash code from attributes: {@code batchFlashProcessor}, {@code strikePointProcessor}, {@code ldFlashFilter}, {@code batchFlashFilter}, {@code ldBatchTimeChecker}, {@code ldRecordOrderChecker}, {@code ldFlashBatchTimeChecker}, {@code ldFlashRecordOrderChecker}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + x, seeded with 5381, and int overflow wraps silently. For
    // one attribute whose hash is 1: 5381 * 33 + 1 = 177574.
    int h = 5381;
    h += (h << 5) + batchFlashProcessor.hashCode();
    h += (h << 5) + strikePointProcessor.hashCode();
    h += (h << 5) + ldFlashFilter.hashCode();
    h += (h << 5) + batchFlashFilter.hashCode();
    h += (h << 5) + ldBatchTimeChecker.hashCode();
    h += (h << 5) + ldRecordOrderChecker.hashCode();
    h += (h << 5) + ldFlashBatchTimeChecker.hashCode();
    h += (h << 5) + ldFlashRecordOrderChecker.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code FlashProcessor} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "FlashProcessor{"
        + "batchFlashProcessor=" + batchFlashProcessor
        + ", strikePointProcessor=" + strikePointProcessor
        + ", ldFlashFilter=" + ldFlashFilter
        + ", batchFlashFilter=" + batchFlashFilter
        + ", ldBatchTimeChecker=" + ldBatchTimeChecker
        + ", ldRecordOrderChecker=" + ldRecordOrderChecker
        + ", ldFlashBatchTimeChecker=" + ldFlashBatchTimeChecker
        + ", ldFlashRecordOrderChecker=" + ldFlashRecordOrderChecker
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link FlashProcessor} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable FlashProcessor instance
   */
  public static ImmutableFlashProcessor copyOf(FlashProcessor instance) {
    // Any other implementation goes through the builder, which copies only the three inputs. Its
    // derived values are recomputed rather than copied.
    if (instance instanceof ImmutableFlashProcessor) {
      return (ImmutableFlashProcessor) instance;
    }
    return ImmutableFlashProcessor.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableFlashProcessor ImmutableFlashProcessor}.
   * <pre>
   * ImmutableFlashProcessor.builder()
   *    .batchFlashProcessor(com.landetia.ltg.common.calc.flashcalc.BatchFlashProcessor) // required {@link FlashProcessor#getBatchFlashProcessor() batchFlashProcessor}
   *    .strikePointProcessor(com.landetia.ltg.common.calc.strikeptcalc.StrikePointProcessor) // required {@link FlashProcessor#getStrikePointProcessor() strikePointProcessor}
   *    .ldFlashFilter(java.util.function.Predicate&lt;com.landetia.ltg.common.dto.ldflash.LdFlash&gt;) // required {@link FlashProcessor#getLdFlashFilter() ldFlashFilter}
   *    .build();
   * </pre>
   * @return A new ImmutableFlashProcessor builder
   */
  public static ImmutableFlashProcessor.Builder builder() {
    return new ImmutableFlashProcessor.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableFlashProcessor ImmutableFlashProcessor}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * There is one bit per required input. initBits starts with all three set (0x7), each setter
     * clears its bit, and build() succeeds only at 0. Setting a value twice is allowed and the
     * last value wins.
     */
    private static final long INIT_BIT_BATCH_FLASH_PROCESSOR = 0x1L;
    private static final long INIT_BIT_STRIKE_POINT_PROCESSOR = 0x2L;
    private static final long INIT_BIT_LD_FLASH_FILTER = 0x4L;
    private long initBits = 0x7L;

    private @Nullable BatchFlashProcessor batchFlashProcessor;
    private @Nullable StrikePointProcessor strikePointProcessor;
    private @Nullable Predicate<LdFlash> ldFlashFilter;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code FlashProcessor} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(FlashProcessor instance) {
      // Each value passes through its setter. A null from the instance's getter therefore throws
      // NullPointerException and leaves the builder partly filled.
      Objects.requireNonNull(instance, "instance");
      batchFlashProcessor(instance.getBatchFlashProcessor());
      strikePointProcessor(instance.getStrikePointProcessor());
      ldFlashFilter(instance.getLdFlashFilter());
      return this;
    }

    /**
     * Initializes the value for the {@link FlashProcessor#getBatchFlashProcessor() batchFlashProcessor} attribute.
     * @param batchFlashProcessor The value for batchFlashProcessor 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder batchFlashProcessor(BatchFlashProcessor batchFlashProcessor) {
      // The null check runs before the bit is cleared, so a rejected null leaves the attribute
      // counted as missing.
      this.batchFlashProcessor = Objects.requireNonNull(batchFlashProcessor, "batchFlashProcessor");
      initBits &= ~INIT_BIT_BATCH_FLASH_PROCESSOR;
      return this;
    }

    /**
     * Initializes the value for the {@link FlashProcessor#getStrikePointProcessor() strikePointProcessor} attribute.
     * @param strikePointProcessor The value for strikePointProcessor 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder strikePointProcessor(StrikePointProcessor strikePointProcessor) {
      this.strikePointProcessor = Objects.requireNonNull(strikePointProcessor, "strikePointProcessor");
      initBits &= ~INIT_BIT_STRIKE_POINT_PROCESSOR;
      return this;
    }

    /**
     * Initializes the value for the {@link FlashProcessor#getLdFlashFilter() ldFlashFilter} attribute.
     * @param ldFlashFilter The value for ldFlashFilter 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder ldFlashFilter(Predicate<LdFlash> ldFlashFilter) {
      this.ldFlashFilter = Objects.requireNonNull(ldFlashFilter, "ldFlashFilter");
      initBits &= ~INIT_BIT_LD_FLASH_FILTER;
      return this;
    }

    /**
     * Builds a new {@link ImmutableFlashProcessor ImmutableFlashProcessor}.
     * @return An immutable instance of FlashProcessor
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableFlashProcessor build() {
      // Example: with only ldFlashFilter set, initBits is 0x3 and the message lists
      // [batchFlashProcessor, strikePointProcessor].
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // Later setter calls only reassign the builder's own fields, so they do not change an
      // instance already built.
      return new ImmutableFlashProcessor(batchFlashProcessor, strikePointProcessor, ldFlashFilter);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_BATCH_FLASH_PROCESSOR) != 0) attributes.add("batchFlashProcessor");
      if ((initBits & INIT_BIT_STRIKE_POINT_PROCESSOR) != 0) attributes.add("strikePointProcessor");
      if ((initBits & INIT_BIT_LD_FLASH_FILTER) != 0) attributes.add("ldFlashFilter");
      return "Cannot build FlashProcessor, some of required attributes are not set " + attributes;
    }
  }
}
