package com.landetia.ltg.common.calc.grid.entries.util.stats2d;

import com.landetia.ltg.common.calc.grid.dimensions.GridDimensionSingle;
import com.landetia.ltg.common.calc.util.RoundedBigDecimalFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link Statistics2DGridEntryConfig}.
 * <p>Use the builder to create immutable instances:
 * {@code ImmutableStatistics2DGridEntryConfig.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableStatistics2DGridEntryConfig<T>
    implements Statistics2DGridEntryConfig<T> {
  private final GridDimensionSingle<T> gridDimensionX;
  private final GridDimensionSingle<T> gridDimensionY;
  private final Predicate<T> acceptPredicate;
  private final boolean isIncludeHistogram;
  private final int significantDigitCount;
  private final RoundedBigDecimalFunction printer;

  /**
   * The shim exists only while a constructor runs. Defaults that read other attributes (getPrinter
   * reads getSignificantDigitCount) are resolved through it, so they see builder values before the
   * final fields are assigned. It is nulled at the end of construction, and from then on the
   * accessors read the plain fields.
   */
  private transient volatile InitShim initShim = new InitShim();
  private final class InitShim {
    private Predicate<T> acceptPredicate;
    private int acceptPredicateBuildStage = STAGE_UNINITIALIZED;
    Predicate<T> getAcceptPredicate() {
      // Re-entry while this attribute is still being computed means its initializer depends on
      // itself, directly or through another attribute. That is reported as a cycle instead of
      // recursing without end.
      if (acceptPredicateBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (acceptPredicateBuildStage == STAGE_UNINITIALIZED) {
        acceptPredicateBuildStage = STAGE_INITIALIZING;
        // A default initializer must not return null; construction fails with a
        // NullPointerException naming the attribute.
        this.acceptPredicate = Objects.requireNonNull(getAcceptPredicateInitialize(), "acceptPredicate");
        acceptPredicateBuildStage = STAGE_INITIALIZED;
      }
      return this.acceptPredicate;
    }
    /**
     * An explicit value marks the attribute as initialized, so the default initializer is never
     * called for it.
     */
    void acceptPredicate(Predicate<T> acceptPredicate) {
      this.acceptPredicate = acceptPredicate;
      acceptPredicateBuildStage = STAGE_INITIALIZED;
    }

    private boolean isIncludeHistogram;
    private int isIncludeHistogramBuildStage = STAGE_UNINITIALIZED;
    boolean isIncludeHistogram() {
      if (isIncludeHistogramBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (isIncludeHistogramBuildStage == STAGE_UNINITIALIZED) {
        isIncludeHistogramBuildStage = STAGE_INITIALIZING;
        this.isIncludeHistogram = isIncludeHistogramInitialize();
        isIncludeHistogramBuildStage = STAGE_INITIALIZED;
      }
      return this.isIncludeHistogram;
    }
    void isIncludeHistogram(boolean isIncludeHistogram) {
      this.isIncludeHistogram = isIncludeHistogram;
      isIncludeHistogramBuildStage = STAGE_INITIALIZED;
    }

    private int significantDigitCount;
    private int significantDigitCountBuildStage = STAGE_UNINITIALIZED;
    int getSignificantDigitCount() {
      if (significantDigitCountBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (significantDigitCountBuildStage == STAGE_UNINITIALIZED) {
        significantDigitCountBuildStage = STAGE_INITIALIZING;
        this.significantDigitCount = getSignificantDigitCountInitialize();
        significantDigitCountBuildStage = STAGE_INITIALIZED;
      }
      return this.significantDigitCount;
    }
    void significantDigitCount(int significantDigitCount) {
      this.significantDigitCount = significantDigitCount;
      significantDigitCountBuildStage = STAGE_INITIALIZED;
    }

    private RoundedBigDecimalFunction printer;
    private int printerBuildStage = STAGE_UNINITIALIZED;
    /**
     * Printer has no setter in the shim: it is always derived. getPrinterInitialize calls
     * getSignificantDigitCount on this instance, which is routed back here during construction, so
     * it picks up the builder's value.
     */
    RoundedBigDecimalFunction getPrinter() {
      if (printerBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (printerBuildStage == STAGE_UNINITIALIZED) {
        printerBuildStage = STAGE_INITIALIZING;
        this.printer = Objects.requireNonNull(getPrinterInitialize(), "printer");
        printerBuildStage = STAGE_INITIALIZED;
      }
      return this.printer;
    }
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (acceptPredicateBuildStage == STAGE_INITIALIZING) attributes.add("acceptPredicate");
      if (isIncludeHistogramBuildStage == STAGE_INITIALIZING) attributes.add("isIncludeHistogram");
      if (significantDigitCountBuildStage == STAGE_INITIALIZING) attributes.add("significantDigitCount");
      if (printerBuildStage == STAGE_INITIALIZING) attributes.add("printer");
      // Lists every attribute whose initializer is still running, e.g. "[significantDigitCount,
      // printer]".
      return "Cannot build Statistics2DGridEntryConfig, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * Order matters. Explicit builder values are pushed into the shim first, and only then are all
   * attributes resolved, so defaults and the derived printer depend on the explicit values.
   */
  private ImmutableStatistics2DGridEntryConfig(Builder<T> builder) {
    this.gridDimensionX = builder.gridDimensionX;
    this.gridDimensionY = builder.gridDimensionY;
    // A null builder field means acceptPredicate was never set, so the interface default applies.
    if (builder.acceptPredicate != null) {
      initShim.acceptPredicate(builder.acceptPredicate);
    }
    if (builder.isIncludeHistogramIsSet()) {
      initShim.isIncludeHistogram(builder.isIncludeHistogram);
    }
    if (builder.significantDigitCountIsSet()) {
      initShim.significantDigitCount(builder.significantDigitCount);
    }
    // Printer must be resolved after significantDigitCount is final in the shim.
    this.acceptPredicate = initShim.getAcceptPredicate();
    this.isIncludeHistogram = initShim.isIncludeHistogram();
    this.significantDigitCount = initShim.getSignificantDigitCount();
    this.printer = initShim.getPrinter();
    // Once this is null, every accessor returns the stored field.
    this.initShim = null;
  }

  /**
   * Used by the with* copies. All settable values are already known, so only the derived printer
   * is recomputed.
   */
  private ImmutableStatistics2DGridEntryConfig(
      GridDimensionSingle<T> gridDimensionX,
      GridDimensionSingle<T> gridDimensionY,
      Predicate<T> acceptPredicate,
      boolean isIncludeHistogram,
      int significantDigitCount) {
    this.gridDimensionX = gridDimensionX;
    this.gridDimensionY = gridDimensionY;
    this.acceptPredicate = acceptPredicate;
    this.isIncludeHistogram = isIncludeHistogram;
    this.significantDigitCount = significantDigitCount;
    this.initShim.acceptPredicate(this.acceptPredicate);
    this.initShim.isIncludeHistogram(this.isIncludeHistogram);
    this.initShim.significantDigitCount(this.significantDigitCount);
    // With withSignificantDigitCount(6), this yields a printer built for 6 digits, not the old
    // one.
    this.printer = initShim.getPrinter();
    this.initShim = null;
  }

  /**
   * Per-attribute progress markers for the shim; INITIALIZING exists only to detect cycles.
   */
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;

  /**
   * Calls the interface default directly, bypassing this class's own override, which would loop
   * back into the shim.
   */
  private Predicate<T> getAcceptPredicateInitialize() {
    return Statistics2DGridEntryConfig.super.getAcceptPredicate();
  }

  private boolean isIncludeHistogramInitialize() {
    return Statistics2DGridEntryConfig.super.isIncludeHistogram();
  }

  private int getSignificantDigitCountInitialize() {
    return Statistics2DGridEntryConfig.super.getSignificantDigitCount();
  }

  private RoundedBigDecimalFunction getPrinterInitialize() {
    return Statistics2DGridEntryConfig.super.getPrinter();
  }

  /**
   * @return The value of the {@code gridDimensionX} attribute
   */
  @Override
  public GridDimensionSingle<T> getGridDimensionX() {
    return gridDimensionX;
  }

  /**
   * @return The value of the {@code gridDimensionY} attribute
   */
  @Override
  public GridDimensionSingle<T> getGridDimensionY() {
    return gridDimensionY;
  }

  /**
   * @return The value of the {@code acceptPredicate} attribute
   */
  @Override
  public Predicate<T> getAcceptPredicate() {
    // The shim field is read once into a local, so it cannot turn null between the check and the
    // call.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getAcceptPredicate()
        : this.acceptPredicate;
  }

  /**
   * @return The value of the {@code isIncludeHistogram} attribute
   */
  @Override
  public boolean isIncludeHistogram() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.isIncludeHistogram()
        : this.isIncludeHistogram;
  }

  /**
   * @return The value of the {@code significantDigitCount} attribute
   */
  @Override
  public int getSignificantDigitCount() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getSignificantDigitCount()
        : this.significantDigitCount;
  }

  /**
   * @return The value of the {@code printer} attribute
   */
  @Override
  public RoundedBigDecimalFunction getPrinter() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getPrinter()
        : this.printer;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Statistics2DGridEntryConfig#getGridDimensionX() gridDimensionX} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for gridDimensionX
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatistics2DGridEntryConfig<T> withGridDimensionX(GridDimensionSingle<T> value) {
    // The check is on reference only: an equal but distinct dimension still produces a new
    // instance.
    if (this.gridDimensionX == value) return this;
    GridDimensionSingle<T> newValue = Objects.requireNonNull(value, "gridDimensionX");
    return new ImmutableStatistics2DGridEntryConfig<>(
        newValue,
        this.gridDimensionY,
        this.acceptPredicate,
        this.isIncludeHistogram,
        this.significantDigitCount);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Statistics2DGridEntryConfig#getGridDimensionY() gridDimensionY} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for gridDimensionY
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatistics2DGridEntryConfig<T> withGridDimensionY(GridDimensionSingle<T> value) {
    if (this.gridDimensionY == value) return this;
    GridDimensionSingle<T> newValue = Objects.requireNonNull(value, "gridDimensionY");
    return new ImmutableStatistics2DGridEntryConfig<>(
        this.gridDimensionX,
        newValue,
        this.acceptPredicate,
        this.isIncludeHistogram,
        this.significantDigitCount);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Statistics2DGridEntryConfig#getAcceptPredicate() acceptPredicate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for acceptPredicate
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatistics2DGridEntryConfig<T> withAcceptPredicate(Predicate<T> value) {
    // For lambdas, which inherit Object.equals, passing the same predicate object is the only way
    // to get this back.
    if (this.acceptPredicate == value) return this;
    Predicate<T> newValue = Objects.requireNonNull(value, "acceptPredicate");
    return new ImmutableStatistics2DGridEntryConfig<>(
        this.gridDimensionX,
        this.gridDimensionY,
        newValue,
        this.isIncludeHistogram,
        this.significantDigitCount);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Statistics2DGridEntryConfig#isIncludeHistogram() isIncludeHistogram} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isIncludeHistogram
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatistics2DGridEntryConfig<T> withIsIncludeHistogram(boolean value) {
    if (this.isIncludeHistogram == value) return this;
    return new ImmutableStatistics2DGridEntryConfig<>(
        this.gridDimensionX,
        this.gridDimensionY,
        this.acceptPredicate,
        value,
        this.significantDigitCount);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Statistics2DGridEntryConfig#getSignificantDigitCount() significantDigitCount} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for significantDigitCount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatistics2DGridEntryConfig<T> withSignificantDigitCount(int value) {
    // A changed count gives a copy with a freshly derived printer.
    if (this.significantDigitCount == value) return this;
    return new ImmutableStatistics2DGridEntryConfig<>(
        this.gridDimensionX,
        this.gridDimensionY,
        this.acceptPredicate,
        this.isIncludeHistogram,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableStatistics2DGridEntryConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableStatistics2DGridEntryConfig<?>
        && equalTo((ImmutableStatistics2DGridEntryConfig<?>) another);
  }

  private boolean equalTo(ImmutableStatistics2DGridEntryConfig<?> another) {
    // Predicates compare with their own equals. For lambdas that is identity, so two configs built
    // with separate but identical lambdas are not equal.
    return gridDimensionX.equals(another.gridDimensionX)
        && gridDimensionY.equals(another.gridDimensionY)
        && acceptPredicate.equals(another.acceptPredicate)
        && isIncludeHistogram == another.isIncludeHistogram
        && significantDigitCount == another.significantDigitCount
        && printer.equals(another.printer);
  }

  /**
   * Computes a hash code from attributes: {@code gridDimensionX}, {@code gridDimensionY}, {@code acceptPredicate}, {@code isIncludeHistogram}, {@code significantDigitCount}, {@code printer}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + value, starting from 5381; the first step gives 177573 plus
    // the X hash. Overflow simply wraps.
    int h = 5381;
    h += (h << 5) + gridDimensionX.hashCode();
    h += (h << 5) + gridDimensionY.hashCode();
    h += (h << 5) + acceptPredicate.hashCode();
    h += (h << 5) + Boolean.hashCode(isIncludeHistogram);
    h += (h << 5) + significantDigitCount;
    h += (h << 5) + printer.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Statistics2DGridEntryConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "Statistics2DGridEntryConfig{"
        + "gridDimensionX=" + gridDimensionX
        + ", gridDimensionY=" + gridDimensionY
        + ", acceptPredicate=" + acceptPredicate
        + ", isIncludeHistogram=" + isIncludeHistogram
        + ", significantDigitCount=" + significantDigitCount
        + ", printer=" + printer
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link Statistics2DGridEntryConfig} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param <T> generic parameter T
   * @param instance The instance to copy
   * @return A copied immutable Statistics2DGridEntryConfig instance
   */
  @SuppressWarnings("unchecked")
  public static <T> ImmutableStatistics2DGridEntryConfig<T> copyOf(Statistics2DGridEntryConfig<T> instance) {
    // An existing immutable instance is returned itself, not copied.
    if (instance instanceof ImmutableStatistics2DGridEntryConfig<?>) {
      return (ImmutableStatistics2DGridEntryConfig<T>) instance;
    }
    // The printer is not taken from the source instance. It is re-derived from the copied
    // significantDigitCount.
    return ImmutableStatistics2DGridEntryConfig.<T>builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableStatistics2DGridEntryConfig ImmutableStatistics2DGridEntryConfig}.
   * <pre>
   * ImmutableStatistics2DGridEntryConfig.&lt;T&gt;builder()
   *    .gridDimensionX(com.landetia.ltg.common.calc.grid.dimensions.GridDimensionSingle&lt;T&gt;) // required {@link Statistics2DGridEntryConfig#getGridDimensionX() gridDimensionX}
   *    .gridDimensionY(com.landetia.ltg.common.calc.grid.dimensions.GridDimensionSingle&lt;T&gt;) // required {@link Statistics2DGridEntryConfig#getGridDimensionY() gridDimensionY}
   *    .acceptPredicate(java.util.function.Predicate&lt;T&gt;) // optional {@link Statistics2DGridEntryConfig#getAcceptPredicate() acceptPredicate}
   *    .isIncludeHistogram(boolean) // optional {@link Statistics2DGridEntryConfig#isIncludeHistogram() isIncludeHistogram}
   *    .significantDigitCount(int) // optional {@link Statistics2DGridEntryConfig#getSignificantDigitCount() significantDigitCount}
   *    .build();
   * </pre>
   * @param <T> generic parameter T
   * @return A new ImmutableStatistics2DGridEntryConfig builder
   */
  public static <T> ImmutableStatistics2DGridEntryConfig.Builder<T> builder() {
    return new ImmutableStatistics2DGridEntryConfig.Builder<>();
  }

  /**
   * Builds instances of type {@link ImmutableStatistics2DGridEntryConfig ImmutableStatistics2DGridEntryConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder<T> {
    /**
     * Required and optional flags live in separate words, so the same bit values in both sets do
     * not clash.
     */
    private static final long INIT_BIT_GRID_DIMENSION_X = 0x1L;
    private static final long INIT_BIT_GRID_DIMENSION_Y = 0x2L;
    private static final long OPT_BIT_IS_INCLUDE_HISTOGRAM = 0x1L;
    private static final long OPT_BIT_SIGNIFICANT_DIGIT_COUNT = 0x2L;
    /**
     * 0x3 means neither required dimension is set yet. Each setter clears its bit, and build
     * requires zero.
     */
    private long initBits = 0x3L;
    /**
     * Records which primitives were set explicitly, since false and 0 cannot mark "unset".
     */
    private long optBits;

    private @Nullable GridDimensionSingle<T> gridDimensionX;
    private @Nullable GridDimensionSingle<T> gridDimensionY;
    private @Nullable Predicate<T> acceptPredicate;
    private boolean isIncludeHistogram;
    private int significantDigitCount;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Statistics2DGridEntryConfig} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> from(Statistics2DGridEntryConfig<T> instance) {
      // All values are copied, including ones the source resolved from defaults, so they all count
      // as explicitly set here.
      Objects.requireNonNull(instance, "instance");
      gridDimensionX(instance.getGridDimensionX());
      gridDimensionY(instance.getGridDimensionY());
      acceptPredicate(instance.getAcceptPredicate());
      isIncludeHistogram(instance.isIncludeHistogram());
      significantDigitCount(instance.getSignificantDigitCount());
      return this;
    }

    /**
     * Initializes the value for the {@link Statistics2DGridEntryConfig#getGridDimensionX() gridDimensionX} attribute.
     * @param gridDimensionX The value for gridDimensionX 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> gridDimensionX(GridDimensionSingle<T> gridDimensionX) {
      this.gridDimensionX = Objects.requireNonNull(gridDimensionX, "gridDimensionX");
      initBits &= ~INIT_BIT_GRID_DIMENSION_X;
      return this;
    }

    /**
     * Initializes the value for the {@link Statistics2DGridEntryConfig#getGridDimensionY() gridDimensionY} attribute.
     * @param gridDimensionY The value for gridDimensionY 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> gridDimensionY(GridDimensionSingle<T> gridDimensionY) {
      this.gridDimensionY = Objects.requireNonNull(gridDimensionY, "gridDimensionY");
      initBits &= ~INIT_BIT_GRID_DIMENSION_Y;
      return this;
    }

    /**
     * Initializes the value for the {@link Statistics2DGridEntryConfig#getAcceptPredicate() acceptPredicate} attribute.
     * @param acceptPredicate The value for acceptPredicate 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> acceptPredicate(Predicate<T> acceptPredicate) {
      // This attribute has no opt bit; a non-null field alone marks it as set.
      this.acceptPredicate = Objects.requireNonNull(acceptPredicate, "acceptPredicate");
      return this;
    }

    /**
     * Initializes the value for the {@link Statistics2DGridEntryConfig#isIncludeHistogram() isIncludeHistogram} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link Statistics2DGridEntryConfig#isIncludeHistogram() isIncludeHistogram}.</em>
     * @param isIncludeHistogram The value for isIncludeHistogram 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> isIncludeHistogram(boolean isIncludeHistogram) {
      this.isIncludeHistogram = isIncludeHistogram;
      optBits |= OPT_BIT_IS_INCLUDE_HISTOGRAM;
      return this;
    }

    /**
     * Initializes the value for the {@link Statistics2DGridEntryConfig#getSignificantDigitCount() significantDigitCount} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link Statistics2DGridEntryConfig#getSignificantDigitCount() significantDigitCount}.</em>
     * @param significantDigitCount The value for significantDigitCount 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> significantDigitCount(int significantDigitCount) {
      this.significantDigitCount = significantDigitCount;
      optBits |= OPT_BIT_SIGNIFICANT_DIGIT_COUNT;
      return this;
    }

    /**
     * Builds a new {@link ImmutableStatistics2DGridEntryConfig ImmutableStatistics2DGridEntryConfig}.
     * @return An immutable instance of Statistics2DGridEntryConfig
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableStatistics2DGridEntryConfig<T> build() {
      // Fails with the names of the missing required dimensions.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableStatistics2DGridEntryConfig<>(this);
    }

    private boolean isIncludeHistogramIsSet() {
      return (optBits & OPT_BIT_IS_INCLUDE_HISTOGRAM) != 0;
    }

    private boolean significantDigitCountIsSet() {
      return (optBits & OPT_BIT_SIGNIFICANT_DIGIT_COUNT) != 0;
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_GRID_DIMENSION_X) != 0) attributes.add("gridDimensionX");
      if ((initBits & INIT_BIT_GRID_DIMENSION_Y) != 0) attributes.add("gridDimensionY");
      return "Cannot build Statistics2DGridEntryConfig, some of required attributes are not set " + attributes;
    }
  }
}
