package com.landetia.ltg.common.calc.linalg.solver;

import java.util.ArrayList;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable set of the three solver tuning values. Any value the builder leaves unset falls back
 * to the KaczmarzSolver default, resolved once at construction.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableKaczmarzSolver implements KaczmarzSolver {
  private final double alpha;
  private final int maxNumIterations;
  private final double minimumNormDifference;

  /**
   * Explicit builder values go into the shim before any default is resolved. A default that reads
   * another getter then sees the explicit value rather than recomputing it.
   */
  private ImmutableKaczmarzSolver(ImmutableKaczmarzSolver.Builder builder) {
    if (builder.alphaIsSet()) {
      initShim.alpha(builder.alpha);
    }
    if (builder.maxNumIterationsIsSet()) {
      initShim.maxNumIterations(builder.maxNumIterations);
    }
    if (builder.minimumNormDifferenceIsSet()) {
      initShim.minimumNormDifference(builder.minimumNormDifference);
    }
    // Each getter call resolves its value, either the explicit one or the interface default, and
    // the result is stored in the final field.
    this.alpha = initShim.getAlpha();
    this.maxNumIterations = initShim.getMaxNumIterations();
    this.minimumNormDifference = initShim.getMinimumNormDifference();
    // From here on the public getters read the final fields instead of going through the shim.
    this.initShim = null;
  }

  /**
   * Used by the with-methods. All three values are already resolved, so no defaults are consulted.
   */
  private ImmutableKaczmarzSolver(
      double alpha,
      int maxNumIterations,
      double minimumNormDifference) {
    this.alpha = alpha;
    this.maxNumIterations = maxNumIterations;
    this.minimumNormDifference = minimumNormDifference;
    // The shim created by the field initializer is dropped at once, so the getters read the fields
    // directly.
    this.initShim = null;
  }

  /**
   * Per-attribute state while defaults are being resolved. INITIALIZING marks an attribute whose
   * default is currently being computed.
   */
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  /**
   * This initializer runs before either constructor body, so the shim is always present while the
   * constructor runs. It is null for the rest of the object's life.
   */
  private transient volatile ImmutableKaczmarzSolver.InitShim initShim = new ImmutableKaczmarzSolver.InitShim();

  /**
   * Holds values and build stages only while the constructor runs. It resolves each attribute at
   * most once and detects defaults that depend on each other in a loop.
   */
  private final class InitShim {
    private int alphaBuildStage = STAGE_UNINITIALIZED;
    private double alpha;

    double getAlpha() {
      // Re-entering while this attribute is INITIALIZING means its default reached itself through
      // other getters. It throws instead of recursing without end.
      if (alphaBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (alphaBuildStage == STAGE_UNINITIALIZED) {
        alphaBuildStage = STAGE_INITIALIZING;
        this.alpha = ImmutableKaczmarzSolver.this.getAlphaInitialize();
        this.alphaBuildStage = STAGE_INITIALIZED;
      }
      return this.alpha;
    }

    /**
     * An explicit value marks the attribute done, so its default is never evaluated.
     */
    void alpha(double alpha) {
      this.alpha = alpha;
      alphaBuildStage = STAGE_INITIALIZED;
    }

    private int maxNumIterationsBuildStage = STAGE_UNINITIALIZED;
    private int maxNumIterations;

    int getMaxNumIterations() {
      if (maxNumIterationsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (maxNumIterationsBuildStage == STAGE_UNINITIALIZED) {
        maxNumIterationsBuildStage = STAGE_INITIALIZING;
        this.maxNumIterations = ImmutableKaczmarzSolver.this.getMaxNumIterationsInitialize();
        this.maxNumIterationsBuildStage = STAGE_INITIALIZED;
      }
      return this.maxNumIterations;
    }

    void maxNumIterations(int maxNumIterations) {
      this.maxNumIterations = maxNumIterations;
      maxNumIterationsBuildStage = STAGE_INITIALIZED;
    }

    private int minimumNormDifferenceBuildStage = STAGE_UNINITIALIZED;
    private double minimumNormDifference;

    double getMinimumNormDifference() {
      if (minimumNormDifferenceBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (minimumNormDifferenceBuildStage == STAGE_UNINITIALIZED) {
        minimumNormDifferenceBuildStage = STAGE_INITIALIZING;
        this.minimumNormDifference = ImmutableKaczmarzSolver.this.getMinimumNormDifferenceInitialize();
        this.minimumNormDifferenceBuildStage = STAGE_INITIALIZED;
      }
      return this.minimumNormDifference;
    }

    void minimumNormDifference(double minimumNormDifference) {
      this.minimumNormDifference = minimumNormDifference;
      minimumNormDifferenceBuildStage = STAGE_INITIALIZED;
    }

    /**
     * Lists every attribute caught in the loop. The message has no space before the list, for
     * example "...form cycle[alpha, maxNumIterations]".
     */
    private String formatInitCycleMessage() {
      ArrayList<String> attributes = new ArrayList<>();
      if (alphaBuildStage == STAGE_INITIALIZING) attributes.add("alpha");
      if (maxNumIterationsBuildStage == STAGE_INITIALIZING) attributes.add("maxNumIterations");
      if (minimumNormDifferenceBuildStage == STAGE_INITIALIZING) attributes.add("minimumNormDifference");
      return "Cannot build KaczmarzSolver, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * These delegate to the interface defaults. They are only reached through the shim while the
   * constructor runs.
   */
  private double getAlphaInitialize() {
    return KaczmarzSolver.super.getAlpha();
  }

  private int getMaxNumIterationsInitialize() {
    return KaczmarzSolver.super.getMaxNumIterations();
  }

  private double getMinimumNormDifferenceInitialize() {
    return KaczmarzSolver.super.getMinimumNormDifference();
  }

  /**
   * Learning rate to adjust each predictor by
   * @return The alpha value
   */
  @Override
  public double getAlpha() {
    // The volatile field is read once into a local, so the null check and the use see the same
    // reference.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getAlpha()
        : this.alpha;
  }

  /**
   * The maximum number of iterations to run the algorithm for
   * @return The max iterations value
   */
  @Override
  public int getMaxNumIterations() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getMaxNumIterations()
        : this.maxNumIterations;
  }

  /**
   * If the difference between the solution vectors of two consecutive iterations
   * is less than this value the algorithm will be stopped.
   * @return The minimum norm difference value
   */
  @Override
  public double getMinimumNormDifference() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getMinimumNormDifference()
        : this.minimumNormDifference;
  }

  /**
   * Copy the current immutable object by setting a <i>new</i> value for the {@link KaczmarzSolver#getAlpha() alpha} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for alpha
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKaczmarzSolver withAlpha(double value) {
    // Comparing raw bits makes NaN equal to NaN but treats 0.0 and -0.0 as different. So
    // withAlpha(-0.0) on an alpha of 0.0 returns a new copy.
    if (Double.doubleToLongBits(this.alpha) == Double.doubleToLongBits(value)) return this;
    // The other two values are copied as already resolved. Defaults are not evaluated again.
    return new ImmutableKaczmarzSolver(value, this.maxNumIterations, this.minimumNormDifference);
  }

  /**
   * Copy the current immutable object by setting a <i>new</i> value for the {@link KaczmarzSolver#getMaxNumIterations() maxNumIterations} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxNumIterations
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKaczmarzSolver withMaxNumIterations(int value) {
    // Returns this when the value is unchanged, so no new instance is allocated.
    if (this.maxNumIterations == value) return this;
    return new ImmutableKaczmarzSolver(this.alpha, value, this.minimumNormDifference);
  }

  /**
   * Copy the current immutable object by setting a <i>new</i> value for the {@link KaczmarzSolver#getMinimumNormDifference() minimumNormDifference} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for minimumNormDifference
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKaczmarzSolver withMinimumNormDifference(double value) {
    if (Double.doubleToLongBits(this.minimumNormDifference) == Double.doubleToLongBits(value)) return this;
    return new ImmutableKaczmarzSolver(this.alpha, this.maxNumIterations, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableKaczmarzSolver} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableKaczmarzSolver
        && equalTo((ImmutableKaczmarzSolver) another);
  }

  private boolean equalTo(ImmutableKaczmarzSolver another) {
    // Bit-level comparison of doubles, consistent with Double.hashCode below.
    return Double.doubleToLongBits(alpha) == Double.doubleToLongBits(another.alpha)
        && maxNumIterations == another.maxNumIterations
        && Double.doubleToLongBits(minimumNormDifference) == Double.doubleToLongBits(another.minimumNormDifference);
  }

  /**
   * Computes a hash code from attributes: {@code alpha}, {@code maxNumIterations}, {@code minimumNormDifference}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + value, starting at 5381, and int overflow wraps silently.
    // For example, the first step with alpha 0.0 gives 5381 * 33 + 0 = 177573.
    int h = 5381;
    h += (h << 5) + Double.hashCode(alpha);
    h += (h << 5) + maxNumIterations;
    h += (h << 5) + Double.hashCode(minimumNormDifference);
    return h;
  }

  /**
   * Prints the immutable value {@code KaczmarzSolver} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "KaczmarzSolver{"
        + "alpha=" + alpha
        + ", maxNumIterations=" + maxNumIterations
        + ", minimumNormDifference=" + minimumNormDifference
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link KaczmarzSolver} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable KaczmarzSolver instance
   */
  public static ImmutableKaczmarzSolver copyOf(KaczmarzSolver instance) {
    // An instance of this class is returned as is, without copying.
    if (instance instanceof ImmutableKaczmarzSolver) {
      return (ImmutableKaczmarzSolver) instance;
    }
    // Other implementations are read through their getters, so their default values become
    // explicit values here.
    return ImmutableKaczmarzSolver.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableKaczmarzSolver ImmutableKaczmarzSolver}.
   * <pre>
   * ImmutableKaczmarzSolver.builder()
   *    .alpha(double) // optional {@link KaczmarzSolver#getAlpha() alpha}
   *    .maxNumIterations(int) // optional {@link KaczmarzSolver#getMaxNumIterations() maxNumIterations}
   *    .minimumNormDifference(double) // optional {@link KaczmarzSolver#getMinimumNormDifference() minimumNormDifference}
   *    .build();
   * </pre>
   * @return A new ImmutableKaczmarzSolver builder
   */
  public static ImmutableKaczmarzSolver.Builder builder() {
    return new ImmutableKaczmarzSolver.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableKaczmarzSolver ImmutableKaczmarzSolver}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Presence of each optional value is tracked in its own bit, because 0 and 0.0 are also
     * legitimate values. Unset bits mean the interface default is used.
     */
    private static final long OPT_BIT_ALPHA = 0x1L;
    private static final long OPT_BIT_MAX_NUM_ITERATIONS = 0x2L;
    private static final long OPT_BIT_MINIMUM_NORM_DIFFERENCE = 0x4L;
    private long optBits;

    private double alpha;
    private int maxNumIterations;
    private double minimumNormDifference;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code KaczmarzSolver} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableKaczmarzSolver.Builder from(KaczmarzSolver instance) {
      // Copies all three values through the source's getters. This always sets every bit, so later
      // setter calls override the copied values.
      Objects.requireNonNull(instance, "instance");
      alpha(instance.getAlpha());
      maxNumIterations(instance.getMaxNumIterations());
      minimumNormDifference(instance.getMinimumNormDifference());
      return this;
    }

    /**
     * Initializes the value for the {@link KaczmarzSolver#getAlpha() alpha} attribute.
     * @param alpha The value for alpha
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableKaczmarzSolver.Builder alpha(double alpha) {
      this.alpha = alpha;
      optBits |= OPT_BIT_ALPHA;
      return this;
    }

    /**
     * Initializes the value for the {@link KaczmarzSolver#getMaxNumIterations() maxNumIterations} attribute.
     * @param maxNumIterations The value for maxNumIterations
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableKaczmarzSolver.Builder maxNumIterations(int maxNumIterations) {
      this.maxNumIterations = maxNumIterations;
      optBits |= OPT_BIT_MAX_NUM_ITERATIONS;
      return this;
    }

    /**
     * Initializes the value for the {@link KaczmarzSolver#getMinimumNormDifference() minimumNormDifference} attribute.
     * @param minimumNormDifference The value for minimumNormDifference
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableKaczmarzSolver.Builder minimumNormDifference(double minimumNormDifference) {
      this.minimumNormDifference = minimumNormDifference;
      optBits |= OPT_BIT_MINIMUM_NORM_DIFFERENCE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableKaczmarzSolver ImmutableKaczmarzSolver}.
     * @return An immutable instance of KaczmarzSolver
     */
    public ImmutableKaczmarzSolver build() {
      // Never fails for missing values. Any unset attribute takes its interface default.
      return new ImmutableKaczmarzSolver(this);
    }

    private boolean alphaIsSet() {
      return (optBits & OPT_BIT_ALPHA) != 0;
    }

    private boolean maxNumIterationsIsSet() {
      return (optBits & OPT_BIT_MAX_NUM_ITERATIONS) != 0;
    }

    private boolean minimumNormDifferenceIsSet() {
      return (optBits & OPT_BIT_MINIMUM_NORM_DIFFERENCE) != 0;
    }
  }
}
