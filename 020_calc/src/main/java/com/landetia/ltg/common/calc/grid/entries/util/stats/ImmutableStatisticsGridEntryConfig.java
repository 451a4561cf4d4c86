package com.landetia.ltg.common.calc.grid.entries.util.stats;

import com.landetia.ltg.common.calc.grid.dimensions.GridDimensionSingle;
import com.landetia.ltg.common.calc.util.RoundedBigDecimalFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Basic immutable implementation of {@link StatisticsGridEntryConfig}.
 *
 * <pre>
 * <code>
 * ImmutableStatisticsGridEntryConfig.<T>builder()
 *                           .gridDimension(dimension)  // required {@link StatisticsGridEntryConfig#getGridDimension() gridDimension}
 *                           .acceptPredicate(acceptIfNotNull)  // optional {@link StatisticsGridEntryConfig#getAcceptPredicate() acceptPredicate}
 *                           .isIncludeHistogram(true)  // optional {@link StatisticsGridEntryConfig#isIncludeHistogram() isIncludeHistogram}
 *                           .percentiles(50.0, 90.0)  // optional {@link StatisticsGridEntryConfig#getPercentiles() percentiles}
 *                           .isIncludeMode(true)  // optional {@link StatisticsGridEntryConfig#isIncludeMode() isIncludeMode}
 *                           .isIncludeCount(true)  // optional {@link StatisticsGridEntryConfig#isIncludeCount() isIncludeCount}
 *                           .isIncludeMean(true)  // optional {@link StatisticsGridEntryConfig#isIncludeMean() isIncludeMean}
 *                           .isIncludeGeometricMean(true)  // optional {@link StatisticsGridEntryConfig#isIncludeGeometricMean() isIncludeGeometricMean}
 *                           .isIncludeMin(true)  // optional {@link StatisticsGridEntryConfig#isIncludeMin() isIncludeMin}
 *                           .isIncludeMax(true)  // optional {@link StatisticsGridEntryConfig#isIncludeMax() isIncludeMax}
 *                           .significantDigitCount(2)  // optional {@link StatisticsGridEntryConfig#getSignificantDigitCount() significantDigitCount}
 *                           .build();
 * </code>
 * </pre>
 *
 *
 * @param <T> Input value type
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableStatisticsGridEntryConfig<T>
    implements StatisticsGridEntryConfig<T>
{

  private final GridDimensionSingle<T> gridDimension;
  private final Predicate<T> acceptPredicate;
  private final boolean isIncludeHistogram;
  /**
   * Never written after construction. It may be shared with copies of this instance, so accessors
   * hand out clones only.
   */
  private final double[] percentiles;
  private final boolean isIncludeMode;
  private final boolean isIncludeCount;
  private final boolean isIncludeMean;
  private final boolean isIncludeGeometricMean;
  private final boolean isIncludeMin;
  private final boolean isIncludeMax;
  private final int significantDigitCount;
  /**
   * Derived. It is always obtained from the interface default during construction.
   */
  private final RoundedBigDecimalFunction printer;

  /**
   * Builder path. Only attributes the caller set are pushed into the shim; anything left unset is
   * resolved from the interface default when read below. acceptPredicate and percentiles count as
   * unset when null. The primitive attributes count as unset when their optBits flag is clear,
   * since false or 0 may be real values.
   */
  private ImmutableStatisticsGridEntryConfig(Builder<T> builder)
  {
    // Not routed through the shim: gridDimension has no default, and build already ensured it is
    // set.
    this.gridDimension = builder.gridDimension;
    if (builder.acceptPredicate != null) {
      initShim.acceptPredicate(builder.acceptPredicate);
    }
    if (builder.isIncludeHistogramIsSet()) {
      initShim.isIncludeHistogram(builder.isIncludeHistogram);
    }
    if (builder.percentiles != null) {
      initShim.percentiles(builder.percentiles);
    }
    if (builder.isIncludeModeIsSet()) {
      initShim.isIncludeMode(builder.isIncludeMode);
    }
    if (builder.isIncludeCountIsSet()) {
      initShim.isIncludeCount(builder.isIncludeCount);
    }
    if (builder.isIncludeMeanIsSet()) {
      initShim.isIncludeMean(builder.isIncludeMean);
    }
    if (builder.isIncludeGeometricMeanIsSet()) {
      initShim.isIncludeGeometricMean(builder.isIncludeGeometricMean);
    }
    if (builder.isIncludeMinIsSet()) {
      initShim.isIncludeMin(builder.isIncludeMin);
    }
    if (builder.isIncludeMaxIsSet()) {
      initShim.isIncludeMax(builder.isIncludeMax);
    }
    if (builder.significantDigitCountIsSet()) {
      initShim.significantDigitCount(builder.significantDigitCount);
    }
    // An interface default may call any public accessor. While initShim is non-null, those
    // accessors go back through the shim, so a default sees the resolved value of another
    // attribute whatever order these reads run in. A default that leads back to itself, directly
    // or through others, throws IllegalStateException.
    this.acceptPredicate = initShim.getAcceptPredicate();
    this.isIncludeHistogram = initShim.isIncludeHistogram();
    // No clone here when the builder supplied the array. The builder already cloned the caller's
    // array and only ever replaces its reference, never writes into it.
    this.percentiles = initShim.getPercentiles();
    this.isIncludeMode = initShim.isIncludeMode();
    this.isIncludeCount = initShim.isIncludeCount();
    this.isIncludeMean = initShim.isIncludeMean();
    this.isIncludeGeometricMean = initShim.isIncludeGeometricMean();
    this.isIncludeMin = initShim.isIncludeMin();
    this.isIncludeMax = initShim.isIncludeMax();
    this.significantDigitCount = initShim.getSignificantDigitCount();
    // printer has no builder or with* setter. It always comes from the interface default, which
    // runs while the shim still answers accessor calls.
    this.printer = initShim.getPrinter();
    // Clearing the shim switches every accessor over to the final fields. It has to come last, or
    // an accessor reached from a default would read a field not yet assigned.
    this.initShim = null;
  }

  /**
   * Copy path used by the with* methods. Every stored attribute is passed in, so only printer is
   * re-derived, never copied from the old instance.
   */
  private ImmutableStatisticsGridEntryConfig(GridDimensionSingle<T> gridDimension, Predicate<T> acceptPredicate, boolean isIncludeHistogram, double[] percentiles, boolean isIncludeMode, boolean isIncludeCount, boolean isIncludeMean, boolean isIncludeGeometricMean, boolean isIncludeMin, boolean isIncludeMax, int significantDigitCount)
  {
    this.gridDimension = gridDimension;
    this.acceptPredicate = acceptPredicate;
    this.isIncludeHistogram = isIncludeHistogram;
    // The array may be shared with the instance this was copied from. Neither side writes into it,
    // and getPercentiles only hands out clones.
    this.percentiles = percentiles;
    this.isIncludeMode = isIncludeMode;
    this.isIncludeCount = isIncludeCount;
    this.isIncludeMean = isIncludeMean;
    this.isIncludeGeometricMean = isIncludeGeometricMean;
    this.isIncludeMin = isIncludeMin;
    this.isIncludeMax = isIncludeMax;
    this.significantDigitCount = significantDigitCount;
    initShim.acceptPredicate(this.acceptPredicate);
    initShim.isIncludeHistogram(this.isIncludeHistogram);
    initShim.percentiles(this.percentiles);
    initShim.isIncludeMode(this.isIncludeMode);
    initShim.isIncludeCount(this.isIncludeCount);
    initShim.isIncludeMean(this.isIncludeMean);
    initShim.isIncludeGeometricMean(this.isIncludeGeometricMean);
    initShim.isIncludeMin(this.isIncludeMin);
    initShim.isIncludeMax(this.isIncludeMax);
    initShim.significantDigitCount(this.significantDigitCount);
    this.printer = initShim.getPrinter();
    this.initShim = null;
  }

  // Resolves attribute defaults during construction; cleared once all fields are set.
  private transient volatile InitShim initShim = new InitShim();

  /**
   * Resolver used only during construction. Each attribute has a stage: 0 means not yet resolved,
   * -1 means its default is being computed, 1 means its value is fixed. The setters here fix a
   * value without ever calling its default.
   */
  private final class InitShim
  {
    private Predicate<T> acceptPredicate;
    private int acceptPredicateBuildStage;

    Predicate<T> getAcceptPredicate() {
      // Meeting an attribute that is still being initialized means its own default led back to it.
      // Failing here stops the recursion before the stack overflows.
      if (acceptPredicateBuildStage == STAGE_INITIALIZING)
        throw new IllegalStateException(formatInitCycleMessage());
      if (acceptPredicateBuildStage == STAGE_UNINITIALIZED) {
        acceptPredicateBuildStage = STAGE_INITIALIZING;
        // A null default is refused, so acceptPredicate is never null in a built instance.
        this.acceptPredicate = Objects.requireNonNull(getAcceptPredicateInitialize(), "acceptPredicate");
        acceptPredicateBuildStage = STAGE_INITIALIZED;
      }
      return this.acceptPredicate;
    }

    void acceptPredicate(Predicate<T> acceptPredicate) {
      this.acceptPredicate = acceptPredicate;
      acceptPredicateBuildStage = STAGE_INITIALIZED;
    }

    private boolean isIncludeHistogram;
    private int isIncludeHistogramBuildStage;

    boolean isIncludeHistogram() {
      if (isIncludeHistogramBuildStage == STAGE_INITIALIZING)
        throw new IllegalStateException(formatInitCycleMessage());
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

    private double[] percentiles;
    private int percentilesBuildStage;

    double[] getPercentiles() {
      if (percentilesBuildStage == STAGE_INITIALIZING)
        throw new IllegalStateException(formatInitCycleMessage());
      if (percentilesBuildStage == STAGE_UNINITIALIZED) {
        percentilesBuildStage = STAGE_INITIALIZING;
        // Cloned so this instance does not share the array returned by the interface default.
        this.percentiles = getPercentilesInitialize().clone();
        percentilesBuildStage = STAGE_INITIALIZED;
      }
      return this.percentiles;
    }

    void percentiles(double[] percentiles) {
      this.percentiles = percentiles;
      percentilesBuildStage = STAGE_INITIALIZED;
    }

    private boolean isIncludeMode;
    private int isIncludeModeBuildStage;

    boolean isIncludeMode() {
      if (isIncludeModeBuildStage == STAGE_INITIALIZING)
        throw new IllegalStateException(formatInitCycleMessage());
      if (isIncludeModeBuildStage == STAGE_UNINITIALIZED) {
        isIncludeModeBuildStage = STAGE_INITIALIZING;
        this.isIncludeMode = isIncludeModeInitialize();
        isIncludeModeBuildStage = STAGE_INITIALIZED;
      }
      return this.isIncludeMode;
    }

    void isIncludeMode(boolean isIncludeMode) {
      this.isIncludeMode = isIncludeMode;
      isIncludeModeBuildStage = STAGE_INITIALIZED;
    }

    private boolean isIncludeCount;
    private int isIncludeCountBuildStage;

    boolean isIncludeCount() {
      if (isIncludeCountBuildStage == STAGE_INITIALIZING)
        throw new IllegalStateException(formatInitCycleMessage());
      if (isIncludeCountBuildStage == STAGE_UNINITIALIZED) {
        isIncludeCountBuildStage = STAGE_INITIALIZING;
        this.isIncludeCount = isIncludeCountInitialize();
        isIncludeCountBuildStage = STAGE_INITIALIZED;
      }
      return this.isIncludeCount;
    }

    void isIncludeCount(boolean isIncludeCount) {
      this.isIncludeCount = isIncludeCount;
      isIncludeCountBuildStage = STAGE_INITIALIZED;
    }

    private boolean isIncludeMean;
    private int isIncludeMeanBuildStage;

    boolean isIncludeMean() {
      if (isIncludeMeanBuildStage == STAGE_INITIALIZING)
        throw new IllegalStateException(formatInitCycleMessage());
      if (isIncludeMeanBuildStage == STAGE_UNINITIALIZED) {
        isIncludeMeanBuildStage = STAGE_INITIALIZING;
        this.isIncludeMean = isIncludeMeanInitialize();
        isIncludeMeanBuildStage = STAGE_INITIALIZED;
      }
      return this.isIncludeMean;
    }

    void isIncludeMean(boolean isIncludeMean) {
      this.isIncludeMean = isIncludeMean;
      isIncludeMeanBuildStage = STAGE_INITIALIZED;
    }

    private boolean isIncludeGeometricMean;
    private int isIncludeGeometricMeanBuildStage;

    boolean isIncludeGeometricMean() {
      if (isIncludeGeometricMeanBuildStage == STAGE_INITIALIZING)
        throw new IllegalStateException(formatInitCycleMessage());
      if (isIncludeGeometricMeanBuildStage == STAGE_UNINITIALIZED) {
        isIncludeGeometricMeanBuildStage = STAGE_INITIALIZING;
        this.isIncludeGeometricMean = isIncludeGeometricMeanInitialize();
        isIncludeGeometricMeanBuildStage = STAGE_INITIALIZED;
      }
      return this.isIncludeGeometricMean;
    }

    void isIncludeGeometricMean(boolean isIncludeGeometricMean) {
      this.isIncludeGeometricMean = isIncludeGeometricMean;
      isIncludeGeometricMeanBuildStage = STAGE_INITIALIZED;
    }

    private boolean isIncludeMin;
    private int isIncludeMinBuildStage;

    boolean isIncludeMin() {
      if (isIncludeMinBuildStage == STAGE_INITIALIZING)
        throw new IllegalStateException(formatInitCycleMessage());
      if (isIncludeMinBuildStage == STAGE_UNINITIALIZED) {
        isIncludeMinBuildStage = STAGE_INITIALIZING;
        this.isIncludeMin = isIncludeMinInitialize();
        isIncludeMinBuildStage = STAGE_INITIALIZED;
      }
      return this.isIncludeMin;
    }

    void isIncludeMin(boolean isIncludeMin) {
      this.isIncludeMin = isIncludeMin;
      isIncludeMinBuildStage = STAGE_INITIALIZED;
    }

    private boolean isIncludeMax;
    private int isIncludeMaxBuildStage;

    boolean isIncludeMax() {
      if (isIncludeMaxBuildStage == STAGE_INITIALIZING)
        throw new IllegalStateException(formatInitCycleMessage());
      if (isIncludeMaxBuildStage == STAGE_UNINITIALIZED) {
        isIncludeMaxBuildStage = STAGE_INITIALIZING;
        this.isIncludeMax = isIncludeMaxInitialize();
        isIncludeMaxBuildStage = STAGE_INITIALIZED;
      }
      return this.isIncludeMax;
    }

    void isIncludeMax(boolean isIncludeMax) {
      this.isIncludeMax = isIncludeMax;
      isIncludeMaxBuildStage = STAGE_INITIALIZED;
    }

    private int significantDigitCount;
    private int significantDigitCountBuildStage;

    int getSignificantDigitCount() {
      if (significantDigitCountBuildStage == STAGE_INITIALIZING)
        throw new IllegalStateException(formatInitCycleMessage());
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
    private int printerBuildStage;

    RoundedBigDecimalFunction getPrinter() {
      if (printerBuildStage == STAGE_INITIALIZING)
        throw new IllegalStateException(formatInitCycleMessage());
      if (printerBuildStage == STAGE_UNINITIALIZED) {
        printerBuildStage = STAGE_INITIALIZING;
        // As with acceptPredicate, a null printer default makes construction fail.
        this.printer = Objects.requireNonNull(getPrinterInitialize(), "printer");
        printerBuildStage = STAGE_INITIALIZED;
      }
      return this.printer;
    }

    /**
     * Lists every attribute whose default is in progress, which is the chain forming the cycle.
     * For instance, if the printer default reads significantDigitCount and that default reads
     * printer, the list is "[significantDigitCount, printer]". Names follow the order of these
     * checks, not the call order.
     */
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (acceptPredicateBuildStage == STAGE_INITIALIZING) attributes.add("acceptPredicate");
      if (isIncludeHistogramBuildStage == STAGE_INITIALIZING) attributes.add("isIncludeHistogram");
      if (percentilesBuildStage == STAGE_INITIALIZING) attributes.add("percentiles");
      if (isIncludeModeBuildStage == STAGE_INITIALIZING) attributes.add("isIncludeMode");
      if (isIncludeCountBuildStage == STAGE_INITIALIZING) attributes.add("isIncludeCount");
      if (isIncludeMeanBuildStage == STAGE_INITIALIZING) attributes.add("isIncludeMean");
      if (isIncludeGeometricMeanBuildStage == STAGE_INITIALIZING) attributes.add("isIncludeGeometricMean");
      if (isIncludeMinBuildStage == STAGE_INITIALIZING) attributes.add("isIncludeMin");
      if (isIncludeMaxBuildStage == STAGE_INITIALIZING) attributes.add("isIncludeMax");
      if (significantDigitCountBuildStage == STAGE_INITIALIZING) attributes.add("significantDigitCount");
      if (printerBuildStage == STAGE_INITIALIZING) attributes.add("printer");
      return "Cannot build StatisticsGridEntryConfig, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * UNINITIALIZED is 0, so the stage fields start there without any assignment.
   */
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;

  /**
   * These delegate to the interface defaults. The super call is needed because this class
   * overrides the same accessors, and calling those would go through the shim and hit the cycle
   * check.
   */
  private Predicate<T> getAcceptPredicateInitialize() {
    return StatisticsGridEntryConfig.super.getAcceptPredicate();
  }

  private boolean isIncludeHistogramInitialize() {
    return StatisticsGridEntryConfig.super.isIncludeHistogram();
  }

  private double[] getPercentilesInitialize() {
    return StatisticsGridEntryConfig.super.getPercentiles();
  }

  private boolean isIncludeModeInitialize() {
    return StatisticsGridEntryConfig.super.isIncludeMode();
  }

  private boolean isIncludeCountInitialize() {
    return StatisticsGridEntryConfig.super.isIncludeCount();
  }

  private boolean isIncludeMeanInitialize() {
    return StatisticsGridEntryConfig.super.isIncludeMean();
  }

  private boolean isIncludeGeometricMeanInitialize() {
    return StatisticsGridEntryConfig.super.isIncludeGeometricMean();
  }

  private boolean isIncludeMinInitialize() {
    return StatisticsGridEntryConfig.super.isIncludeMin();
  }

  private boolean isIncludeMaxInitialize() {
    return StatisticsGridEntryConfig.super.isIncludeMax();
  }

  private int getSignificantDigitCountInitialize() {
    return StatisticsGridEntryConfig.super.getSignificantDigitCount();
  }

  private RoundedBigDecimalFunction getPrinterInitialize() {
    return StatisticsGridEntryConfig.super.getPrinter();
  }

  @Override
  public GridDimensionSingle<T> getGridDimension()
  {
    return gridDimension;
  }

  @Override
  public Predicate<T> getAcceptPredicate()
  {
    // initShim is volatile and becomes null at the end of either constructor. Reading it once
    // keeps the null check and the call on the same reference. After construction this always
    // returns the field.
    InitShim localShim = this.initShim;
    return localShim != null
            ? localShim.getAcceptPredicate()
            : this.acceptPredicate;
  }

  @Override
  public boolean isIncludeHistogram()
  {
    InitShim localShim = this.initShim;
    return localShim != null
            ? localShim.isIncludeHistogram()
            : this.isIncludeHistogram;
  }

  @Override
  public double[] getPercentiles()
  {
    InitShim localShim = this.initShim;
    // Both branches clone, so callers may change the returned array without touching this
    // instance.
    return localShim != null
            ? localShim.getPercentiles().clone()
            : this.percentiles.clone();
  }

  @Override
  public boolean isIncludeMode()
  {
    InitShim localShim = this.initShim;
    return localShim != null
            ? localShim.isIncludeMode()
            : this.isIncludeMode;
  }

  @Override
  public boolean isIncludeCount()
  {
    InitShim localShim = this.initShim;
    return localShim != null
            ? localShim.isIncludeCount()
            : this.isIncludeCount;
  }

  @Override
  public boolean isIncludeMean()
  {
    InitShim localShim = this.initShim;
    return localShim != null
            ? localShim.isIncludeMean()
            : this.isIncludeMean;
  }

  @Override
  public boolean isIncludeGeometricMean()
  {
    InitShim localShim = this.initShim;
    return localShim != null
            ? localShim.isIncludeGeometricMean()
            : this.isIncludeGeometricMean;
  }

  @Override
  public boolean isIncludeMin()
  {
    InitShim localShim = this.initShim;
    return localShim != null
            ? localShim.isIncludeMin()
            : this.isIncludeMin;
  }

  @Override
  public boolean isIncludeMax()
  {
    InitShim localShim = this.initShim;
    return localShim != null
            ? localShim.isIncludeMax()
            : this.isIncludeMax;
  }

  @Override
  public int getSignificantDigitCount()
  {
    InitShim localShim = this.initShim;
    return localShim != null
            ? localShim.getSignificantDigitCount()
            : this.significantDigitCount;
  }

  @Override
  public RoundedBigDecimalFunction getPrinter()
  {
    InitShim localShim = this.initShim;
    return localShim != null
            ? localShim.getPrinter()
            : this.printer;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatisticsGridEntryConfig#getGridDimension() gridDimension}
   * attribute. A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   *
   * @param value A new value for gridDimension
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatisticsGridEntryConfig<T> withGridDimension(GridDimensionSingle<T> value)
  {
    // Identity comparison only, so an equal but distinct dimension still yields a new instance. A
    // built instance never holds null, so a null value always gets past this check and fails in
    // requireNonNull.
    if (this.gridDimension == value) return this;
    GridDimensionSingle<T> newValue = Objects.requireNonNull(value, "gridDimension");
    return new ImmutableStatisticsGridEntryConfig<>(
        newValue,
        this.acceptPredicate,
        this.isIncludeHistogram,
        this.percentiles,
        this.isIncludeMode,
        this.isIncludeCount,
        this.isIncludeMean,
        this.isIncludeGeometricMean,
        this.isIncludeMin,
        this.isIncludeMax,
        this.significantDigitCount);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatisticsGridEntryConfig#getAcceptPredicate() acceptPredicate}
   * attribute. A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   *
   * @param value A new value for acceptPredicate
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatisticsGridEntryConfig<T> withAcceptPredicate(Predicate<T> value)
  {
    // Same identity check as withGridDimension. A null value always reaches requireNonNull,
    // because the stored predicate is never null.
    if (this.acceptPredicate == value) return this;
    Predicate<T> newValue = Objects.requireNonNull(value, "acceptPredicate");
    return new ImmutableStatisticsGridEntryConfig<>(
        this.gridDimension,
        newValue,
        this.isIncludeHistogram,
        this.percentiles,
        this.isIncludeMode,
        this.isIncludeCount,
        this.isIncludeMean,
        this.isIncludeGeometricMean,
        this.isIncludeMin,
        this.isIncludeMax,
        this.significantDigitCount);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatisticsGridEntryConfig#isIncludeHistogram() isIncludeHistogram}
   * attribute. A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isIncludeHistogram
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatisticsGridEntryConfig<T> withIsIncludeHistogram(boolean value)
  {
    // Value comparison, so passing the current value returns this with no new instance.
    if (this.isIncludeHistogram == value) return this;
    return new ImmutableStatisticsGridEntryConfig<>(
        this.gridDimension,
        this.acceptPredicate,
        value,
        this.percentiles,
        this.isIncludeMode,
        this.isIncludeCount,
        this.isIncludeMean,
        this.isIncludeGeometricMean,
        this.isIncludeMin,
        this.isIncludeMax,
        this.significantDigitCount);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link StatisticsGridEntryConfig#getPercentiles() percentiles}.
   * Elements array is cloned before saving.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableStatisticsGridEntryConfig<T> withPercentiles(double... elements)
  {
    // No equality check: every call makes a new instance and a private copy of the array, even for
    // identical contents. A null array throws NullPointerException from clone.
    double[] newValue = elements.clone();
    return new ImmutableStatisticsGridEntryConfig<>(
        this.gridDimension,
        this.acceptPredicate,
        this.isIncludeHistogram,
        newValue,
        this.isIncludeMode,
        this.isIncludeCount,
        this.isIncludeMean,
        this.isIncludeGeometricMean,
        this.isIncludeMin,
        this.isIncludeMax,
        this.significantDigitCount);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatisticsGridEntryConfig#isIncludeMode() isIncludeMode}
   * attribute. A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isIncludeMode
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatisticsGridEntryConfig<T> withIsIncludeMode(boolean value)
  {
    if (this.isIncludeMode == value) return this;
    return new ImmutableStatisticsGridEntryConfig<>(
        this.gridDimension,
        this.acceptPredicate,
        this.isIncludeHistogram,
        this.percentiles,
        value,
        this.isIncludeCount,
        this.isIncludeMean,
        this.isIncludeGeometricMean,
        this.isIncludeMin,
        this.isIncludeMax,
        this.significantDigitCount);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatisticsGridEntryConfig#isIncludeCount() isIncludeCount}
   * attribute. A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isIncludeCount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatisticsGridEntryConfig<T> withIsIncludeCount(boolean value)
  {
    if (this.isIncludeCount == value) return this;
    return new ImmutableStatisticsGridEntryConfig<>(
        this.gridDimension,
        this.acceptPredicate,
        this.isIncludeHistogram,
        this.percentiles,
        this.isIncludeMode,
        value,
        this.isIncludeMean,
        this.isIncludeGeometricMean,
        this.isIncludeMin,
        this.isIncludeMax,
        this.significantDigitCount);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatisticsGridEntryConfig#isIncludeMean() isIncludeMean}
   * attribute. A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isIncludeMean
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatisticsGridEntryConfig<T> withIsIncludeMean(boolean value)
  {
    if (this.isIncludeMean == value) return this;
    return new ImmutableStatisticsGridEntryConfig<>(
        this.gridDimension,
        this.acceptPredicate,
        this.isIncludeHistogram,
        this.percentiles,
        this.isIncludeMode,
        this.isIncludeCount,
        value,
        this.isIncludeGeometricMean,
        this.isIncludeMin,
        this.isIncludeMax,
        this.significantDigitCount);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatisticsGridEntryConfig#isIncludeGeometricMean() isIncludeGeometricMean}
   * attribute. A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isIncludeGeometricMean
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatisticsGridEntryConfig<T> withIsIncludeGeometricMean(boolean value)
  {
    if (this.isIncludeGeometricMean == value) return this;
    return new ImmutableStatisticsGridEntryConfig<>(
        this.gridDimension,
        this.acceptPredicate,
        this.isIncludeHistogram,
        this.percentiles,
        this.isIncludeMode,
        this.isIncludeCount,
        this.isIncludeMean,
        value,
        this.isIncludeMin,
        this.isIncludeMax,
        this.significantDigitCount);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatisticsGridEntryConfig#isIncludeMin() isIncludeMin}
   * attribute. A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isIncludeMin
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatisticsGridEntryConfig<T> withIsIncludeMin(boolean value)
  {
    if (this.isIncludeMin == value) return this;
    return new ImmutableStatisticsGridEntryConfig<>(
        this.gridDimension,
        this.acceptPredicate,
        this.isIncludeHistogram,
        this.percentiles,
        this.isIncludeMode,
        this.isIncludeCount,
        this.isIncludeMean,
        this.isIncludeGeometricMean,
        value,
        this.isIncludeMax,
        this.significantDigitCount);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatisticsGridEntryConfig#isIncludeMax() isIncludeMax}
   * attribute. A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isIncludeMax
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatisticsGridEntryConfig<T> withIsIncludeMax(boolean value)
  {
    if (this.isIncludeMax == value) return this;
    return new ImmutableStatisticsGridEntryConfig<>(
        this.gridDimension,
        this.acceptPredicate,
        this.isIncludeHistogram,
        this.percentiles,
        this.isIncludeMode,
        this.isIncludeCount,
        this.isIncludeMean,
        this.isIncludeGeometricMean,
        this.isIncludeMin,
        value,
        this.significantDigitCount);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatisticsGridEntryConfig#getSignificantDigitCount() significantDigitCount}
   * attribute. A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for significantDigitCount
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatisticsGridEntryConfig<T> withSignificantDigitCount(int value)
  {
    // Goes through the copy constructor, so printer is re-derived along with the new count.
    if (this.significantDigitCount == value) return this;
    return new ImmutableStatisticsGridEntryConfig<>(
        this.gridDimension,
        this.acceptPredicate,
        this.isIncludeHistogram,
        this.percentiles,
        this.isIncludeMode,
        this.isIncludeCount,
        this.isIncludeMean,
        this.isIncludeGeometricMean,
        this.isIncludeMin,
        this.isIncludeMax,
        value);
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Any ImmutableStatisticsGridEntryConfig can match regardless of T, since generics are erased.
    // Other StatisticsGridEntryConfig implementations never equal this one, even with the same
    // values.
    return another instanceof ImmutableStatisticsGridEntryConfig<?>
        && equalTo((ImmutableStatisticsGridEntryConfig<?>) another);
  }

  /**
   * Fields are compared directly, because initShim is always null here. percentiles is compared by
   * content with Arrays.equals, where NaN equals NaN and 0.0 differs from -0.0. acceptPredicate
   * uses Predicate.equals, and lambdas keep Object identity equality. So two configs holding
   * separately created lambdas compare unequal even with identical settings.
   */
  private boolean equalTo(ImmutableStatisticsGridEntryConfig<?> another) {
    return this.gridDimension.equals(another.gridDimension)
        && this.acceptPredicate.equals(another.acceptPredicate)
        && this.isIncludeHistogram == another.isIncludeHistogram
        && Arrays.equals(this.percentiles, another.percentiles)
        && this.isIncludeMode == another.isIncludeMode
        && this.isIncludeCount == another.isIncludeCount
        && this.isIncludeMean == another.isIncludeMean
        && this.isIncludeGeometricMean == another.isIncludeGeometricMean
        && this.isIncludeMin == another.isIncludeMin
        && this.isIncludeMax == another.isIncludeMax
        && this.significantDigitCount == another.significantDigitCount
        && this.printer.equals(another.printer);
  }

  /**
   * Computes a hash code from attributes: {@code gridDimension}, {@code acceptPredicate}, {@code isIncludeHistogram}, {@code percentiles}, {@code isIncludeMode}, {@code isIncludeCount}, {@code isIncludeMean}, {@code isIncludeGeometricMean}, {@code isIncludeMin}, {@code isIncludeMax}, {@code significantDigitCount}, {@code printer}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h * 33 + x, starting from 5381; after the first step h is 177573 plus the
    // gridDimension hash. Overflow wraps silently. percentiles is hashed by content to agree with
    // Arrays.equals in equalTo.
    int h = 5381;
    h += (h << 5) + this.gridDimension.hashCode();
    h += (h << 5) + this.acceptPredicate.hashCode();
    h += (h << 5) + Boolean.hashCode(this.isIncludeHistogram);
    h += (h << 5) + Arrays.hashCode(this.percentiles);
    h += (h << 5) + Boolean.hashCode(this.isIncludeMode);
    h += (h << 5) + Boolean.hashCode(this.isIncludeCount);
    h += (h << 5) + Boolean.hashCode(this.isIncludeMean);
    h += (h << 5) + Boolean.hashCode(this.isIncludeGeometricMean);
    h += (h << 5) + Boolean.hashCode(this.isIncludeMin);
    h += (h << 5) + Boolean.hashCode(this.isIncludeMax);
    h += (h << 5) + this.significantDigitCount;
    h += (h << 5) + this.printer.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code StatisticsGridEntryConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "StatisticsGridEntryConfig{"
        + "gridDimension=" + gridDimension
        + ", acceptPredicate=" + acceptPredicate
        + ", isIncludeHistogram=" + isIncludeHistogram
        + ", percentiles=" + Arrays.toString(percentiles)
        + ", isIncludeMode=" + isIncludeMode
        + ", isIncludeCount=" + isIncludeCount
        + ", isIncludeMean=" + isIncludeMean
        + ", isIncludeGeometricMean=" + isIncludeGeometricMean
        + ", isIncludeMin=" + isIncludeMin
        + ", isIncludeMax=" + isIncludeMax
        + ", significantDigitCount=" + significantDigitCount
        + ", printer=" + printer
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link StatisticsGridEntryConfig} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   *
   * @param <T> generic parameter T
   * @param instance The instance to copy
   * @return A copied immutable StatisticsGridEntryConfig instance
   */
  public static <T> ImmutableStatisticsGridEntryConfig<T> copyOf(StatisticsGridEntryConfig<T> instance)
  {
    // An instance already of this class is returned unchanged. The unchecked cast holds because
    // the argument is typed StatisticsGridEntryConfig<T>.
    if (instance instanceof ImmutableStatisticsGridEntryConfig<?>) {
      return (ImmutableStatisticsGridEntryConfig<T>) instance;
    }
    // Otherwise every accessor of the source is read, so its defaults become explicit values.
    // printer is not copied and is re-derived by the new instance.
    return ImmutableStatisticsGridEntryConfig.<T>builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableStatisticsGridEntryConfig ImmutableStatisticsGridEntryConfig}.
   *
   * @param <T> generic parameter T
   * @return A new ImmutableStatisticsGridEntryConfig builder
   */
  public static <T> ImmutableStatisticsGridEntryConfig.Builder<T> builder()
  {
    return new ImmutableStatisticsGridEntryConfig.Builder<>();
  }

  /**
   * Builds instances of type {@link ImmutableStatisticsGridEntryConfig ImmutableStatisticsGridEntryConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   *
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   *
   * @param <T> generic parameter T
   */
  @NotThreadSafe
  public static final class Builder<T>
  {
    /**
     * Two separate bit sets. initBits tracks required attributes still missing, and optBits tracks
     * optional primitives set explicitly. Their masks reuse values such as 0x1 but are never
     * applied to the same word.
     */
    private static final long INIT_BIT_GRID_DIMENSION = 0x1L;
    private static final long OPT_BIT_IS_INCLUDE_HISTOGRAM = 0x1L;
    private static final long OPT_BIT_IS_INCLUDE_MODE = 0x2L;
    private static final long OPT_BIT_IS_INCLUDE_COUNT = 0x4L;
    private static final long OPT_BIT_IS_INCLUDE_MEAN = 0x8L;
    private static final long OPT_BIT_IS_INCLUDE_GEOMETRIC_MEAN = 0x10L;
    private static final long OPT_BIT_IS_INCLUDE_MIN = 0x20L;
    private static final long OPT_BIT_IS_INCLUDE_MAX = 0x40L;
    private static final long OPT_BIT_SIGNIFICANT_DIGIT_COUNT = 0x80L;
    /**
     * Starts with the gridDimension bit raised, so build fails until gridDimension(...) clears it.
     */
    private long initBits = 0x1L;
    /**
     * Starts at 0, so every optional primitive begins unset and falls back to its default.
     */
    private long optBits;

    private @Nullable GridDimensionSingle<T> gridDimension;
    private @Nullable Predicate<T> acceptPredicate;
    private boolean isIncludeHistogram;
    private @Nullable double[] percentiles;
    private boolean isIncludeMode;
    private boolean isIncludeCount;
    private boolean isIncludeMean;
    private boolean isIncludeGeometricMean;
    private boolean isIncludeMin;
    private boolean isIncludeMax;
    private int significantDigitCount;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code StatisticsGridEntryConfig} instance.
     * Regular attribute values will be replaced with those from the given instance.
     *
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> from(StatisticsGridEntryConfig<T> instance)
    {
      // Copies every attribute, overwriting anything set earlier on this builder, and marks every
      // primitive as set. The source's values therefore win over this class's defaults. The array
      // returned by getPercentiles is cloned once more by percentiles(...).
      Objects.requireNonNull(instance, "instance");
      gridDimension(instance.getGridDimension());
      acceptPredicate(instance.getAcceptPredicate());
      isIncludeHistogram(instance.isIncludeHistogram());
      percentiles(instance.getPercentiles());
      isIncludeMode(instance.isIncludeMode());
      isIncludeCount(instance.isIncludeCount());
      isIncludeMean(instance.isIncludeMean());
      isIncludeGeometricMean(instance.isIncludeGeometricMean());
      isIncludeMin(instance.isIncludeMin());
      isIncludeMax(instance.isIncludeMax());
      significantDigitCount(instance.getSignificantDigitCount());
      return this;
    }

    /**
     * Initializes the value for the <i>required</i> attribute {@link StatisticsGridEntryConfig#getGridDimension() gridDimension}.
     * @param gridDimension The value for <i>required</i> attribute gridDimension
     * @return {@code this} Builder for use in a chained invocation
     */
    public final Builder<T> gridDimension(GridDimensionSingle<T> gridDimension)
    {
      // Null is rejected at the setter rather than at build time.
      this.gridDimension = Objects.requireNonNull(gridDimension, "gridDimension");
      initBits &= ~INIT_BIT_GRID_DIMENSION;
      return this;
    }

    /**
     * Initializes the value for the optional attribute {@link StatisticsGridEntryConfig#getAcceptPredicate() acceptPredicate}.
     * @param acceptPredicate The value for acceptPredicate
     * @return {@code this} Builder for use in a chained invocation
     */
    public final Builder<T> acceptPredicate(Predicate<T> acceptPredicate)
    {
      // acceptPredicate and percentiles have no opt bit: non-null means set. Once given, they
      // cannot be returned to unset.
      this.acceptPredicate = Objects.requireNonNull(acceptPredicate, "acceptPredicate");
      return this;
    }

    /**
     * Initializes the value for the optional attribute {@link StatisticsGridEntryConfig#isIncludeHistogram() isIncludeHistogram}.
     * If not set, this attribute will have a default value as returned by the initializer of {@link StatisticsGridEntryConfig#isIncludeHistogram() isIncludeHistogram}.
     * @param isIncludeHistogram The value for isIncludeHistogram
     * @return {@code this} Builder for use in a chained invocation
     */
    public final Builder<T> isIncludeHistogram(boolean isIncludeHistogram)
    {
      this.isIncludeHistogram = isIncludeHistogram;
      optBits |= OPT_BIT_IS_INCLUDE_HISTOGRAM;
      return this;
    }

    /**
     * Initializes the value for the optional attribute {@link StatisticsGridEntryConfig#getPercentiles() percentiles}.
     * An array is cloned before saving.
     * @param percentiles The value for percentiles
     * @return {@code this} Builder for use in a chained invocation
     */
    public final Builder<T> percentiles(double... percentiles)
    {
      // A null array throws NullPointerException, and an empty array is kept as given. Each call
      // stores a fresh clone, so later changes to the caller's array do not reach the builder.
      this.percentiles = percentiles.clone();
      return this;
    }

    /**
     * Initializes the value for the optional attribute {@link StatisticsGridEntryConfig#isIncludeMode() isIncludeMode}.
     * If not set, this attribute will have a default value as returned by the initializer of {@link StatisticsGridEntryConfig#isIncludeMode() isIncludeMode}.
     * @param isIncludeMode The value for isIncludeMode
     * @return {@code this} Builder for use in a chained invocation
     */
    public final Builder<T> isIncludeMode(boolean isIncludeMode)
    {
      this.isIncludeMode = isIncludeMode;
      optBits |= OPT_BIT_IS_INCLUDE_MODE;
      return this;
    }

    /**
     * Initializes the value for the optional attribute {@link StatisticsGridEntryConfig#isIncludeCount() isIncludeCount}.
     * If not set, this attribute will have a default value as returned by the initializer of {@link StatisticsGridEntryConfig#isIncludeCount() isIncludeCount}.
     * @param isIncludeCount The value for isIncludeCount
     * @return {@code this} Builder for use in a chained invocation
     */
    public final Builder<T> isIncludeCount(boolean isIncludeCount)
    {
      this.isIncludeCount = isIncludeCount;
      optBits |= OPT_BIT_IS_INCLUDE_COUNT;
      return this;
    }

    /**
     * Initializes the value for the optional attribute {@link StatisticsGridEntryConfig#isIncludeMean() isIncludeMean}.
     * If not set, this attribute will have a default value as returned by the initializer of {@link StatisticsGridEntryConfig#isIncludeMean() isIncludeMean}.
     * @param isIncludeMean The value for isIncludeMean
     * @return {@code this} Builder for use in a chained invocation
     */
    public final Builder<T> isIncludeMean(boolean isIncludeMean)
    {
      this.isIncludeMean = isIncludeMean;
      optBits |= OPT_BIT_IS_INCLUDE_MEAN;
      return this;
    }

    /**
     * Initializes the value for the optional attribute {@link StatisticsGridEntryConfig#isIncludeGeometricMean() isIncludeGeometricMean}.
     * If not set, this attribute will have a default value as returned by the initializer of {@link StatisticsGridEntryConfig#isIncludeGeometricMean() isIncludeGeometricMean}.
     * @param isIncludeGeometricMean The value for isIncludeGeometricMean
     * @return {@code this} Builder for use in a chained invocation
     */
    public final Builder<T> isIncludeGeometricMean(boolean isIncludeGeometricMean)
    {
      this.isIncludeGeometricMean = isIncludeGeometricMean;
      optBits |= OPT_BIT_IS_INCLUDE_GEOMETRIC_MEAN;
      return this;
    }

    /**
     * Initializes the value for the optional attribute {@link StatisticsGridEntryConfig#isIncludeMin() isIncludeMin}.
     * If not set, this attribute will have a default value as returned by the initializer of {@link StatisticsGridEntryConfig#isIncludeMin() isIncludeMin}.
     * @param isIncludeMin The value for isIncludeMin
     * @return {@code this} Builder for use in a chained invocation
     */
    public final Builder<T> isIncludeMin(boolean isIncludeMin)
    {
      this.isIncludeMin = isIncludeMin;
      optBits |= OPT_BIT_IS_INCLUDE_MIN;
      return this;
    }

    /**
     * Initializes the value for the optional attribute {@link StatisticsGridEntryConfig#isIncludeMax() isIncludeMax}.
     * If not set, this attribute will have a default value as returned by the initializer of {@link StatisticsGridEntryConfig#isIncludeMax() isIncludeMax}.
     * @param isIncludeMax The value for isIncludeMax
     * @return {@code this} Builder for use in a chained invocation
     */
    public final Builder<T> isIncludeMax(boolean isIncludeMax)
    {
      this.isIncludeMax = isIncludeMax;
      optBits |= OPT_BIT_IS_INCLUDE_MAX;
      return this;
    }

    /**
     * Initializes the value for the optional attribute {@link StatisticsGridEntryConfig#getSignificantDigitCount() significantDigitCount}.
     * If not set, this attribute will have a default value as returned by the initializer of {@link StatisticsGridEntryConfig#getSignificantDigitCount() significantDigitCount}.
     * @param significantDigitCount The value for significantDigitCount
     * @return {@code this} Builder for use in a chained invocation
     */
    public final Builder<T> significantDigitCount(int significantDigitCount)
    {
      this.significantDigitCount = significantDigitCount;
      optBits |= OPT_BIT_SIGNIFICANT_DIGIT_COUNT;
      return this;
    }

    /**
     * Builds a new {@link ImmutableStatisticsGridEntryConfig ImmutableStatisticsGridEntryConfig}.
     * @return An immutable instance of StatisticsGridEntryConfig
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableStatisticsGridEntryConfig<T> build()
    {
      // Nonzero means a required attribute is still missing; gridDimension is the only one.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // The builder stays usable after build. Later setter calls only affect later builds, because
      // no setter writes into a value the new instance already holds.
      return new ImmutableStatisticsGridEntryConfig<>(this);
    }

    /**
     * True only after isIncludeHistogram(...) was called. The stored false alone cannot show
     * whether it was set.
     */
    private boolean isIncludeHistogramIsSet()
    {
      return (optBits & OPT_BIT_IS_INCLUDE_HISTOGRAM) != 0;
    }

    private boolean isIncludeModeIsSet()
    {
      return (optBits & OPT_BIT_IS_INCLUDE_MODE) != 0;
    }

    private boolean isIncludeCountIsSet()
    {
      return (optBits & OPT_BIT_IS_INCLUDE_COUNT) != 0;
    }

    private boolean isIncludeMeanIsSet()
    {
      return (optBits & OPT_BIT_IS_INCLUDE_MEAN) != 0;
    }

    private boolean isIncludeGeometricMeanIsSet()
    {
      return (optBits & OPT_BIT_IS_INCLUDE_GEOMETRIC_MEAN) != 0;
    }

    private boolean isIncludeMinIsSet()
    {
      return (optBits & OPT_BIT_IS_INCLUDE_MIN) != 0;
    }

    private boolean isIncludeMaxIsSet()
    {
      return (optBits & OPT_BIT_IS_INCLUDE_MAX) != 0;
    }

    private boolean significantDigitCountIsSet()
    {
      return (optBits & OPT_BIT_SIGNIFICANT_DIGIT_COUNT) != 0;
    }

    private String formatRequiredAttributesMessage()
    {
      List<String> attributes = new ArrayList<>();
      // The message names each missing attribute, for example "[gridDimension]".
      if ((initBits & INIT_BIT_GRID_DIMENSION) != 0) attributes.add("gridDimension");
      return "Cannot build StatisticsGridEntryConfig, some of required attributes are not set " + attributes;
    }
  }
}
