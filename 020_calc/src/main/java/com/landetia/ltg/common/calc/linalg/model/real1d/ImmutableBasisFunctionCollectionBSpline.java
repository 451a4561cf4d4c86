package com.landetia.ltg.common.calc.linalg.model.real1d;

import com.landetia.ltg.common.calc.geometry.OrderedRealArray;
import com.landetia.ltg.common.calc.util.BSplineCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link BasisFunctionCollectionBSpline}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableBasisFunctionCollectionBSpline.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableBasisFunctionCollectionBSpline
    implements BasisFunctionCollectionBSpline {
  private final double minValue;
  private final double maxValue;
  private final OrderedRealArray interiorKnots;
  private final int degree;
  private final BSplineCollection bSplineCollection;
  private final int numFunctions;
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;

  /**
   * Builder values are pushed into the shim before any attribute is read, so a default initializer
   * that reads another attribute sees the value the caller set rather than that attribute's own
   * default.
   */
  private ImmutableBasisFunctionCollectionBSpline(Builder builder) {
    this.minValue = builder.minValue;
    this.maxValue = builder.maxValue;
    this.interiorKnots = builder.interiorKnots;
    // The flag is tested instead of the value because 0 is a legitimate degree. Without the flag
    // an explicit 0 could not be told apart from "not set".
    if (builder.degreeIsSet()) {
      initShim.degree(builder.degree);
    }
    // Degree is resolved first. If the bSplineCollection or numFunctions default reads
    // getDegree(), it then gets the set or defaulted degree.
    this.degree = initShim.getDegree();
    this.bSplineCollection = initShim.getBSplineCollection();
    this.numFunctions = initShim.getNumFunctions();
    // From here on the getters read the final fields. The shim exists only while the constructor
    // runs.
    this.initShim = null;
  }

  /**
   * Used by the with* methods. Degree is passed in explicitly, but bSplineCollection and
   * numFunctions are recomputed from the new min, max, knots and degree.
   */
  private ImmutableBasisFunctionCollectionBSpline(
      double minValue,
      double maxValue,
      OrderedRealArray interiorKnots,
      int degree) {
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.interiorKnots = interiorKnots;
    this.degree = degree;
    // Degree is stored in the shim before the two derived attributes are computed, so they see the
    // new degree.
    this.initShim.degree(this.degree);
    this.bSplineCollection = initShim.getBSplineCollection();
    this.numFunctions = initShim.getNumFunctions();
    this.initShim = null;
  }

  /**
   * This field initializer runs before either constructor body even though it appears later in the
   * text, so initShim is never null inside a constructor. Volatile makes the later null write
   * visible to other threads.
   */
  private transient volatile InitShim initShim = new InitShim();

  /**
   * Resolves each attribute at most once during construction. Each attribute goes UNINITIALIZED
   * (0), then INITIALIZING (-1), then INITIALIZED (1).
   */
  private final class InitShim {
    private int degreeBuildStage = STAGE_UNINITIALIZED;
    private int degree;

    int getDegree() {
      // Reaching this while INITIALIZING means a default initializer asked, directly or through
      // others, for the attribute it is computing. Without this check the recursion would overflow
      // the stack.
      if (degreeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (degreeBuildStage == STAGE_UNINITIALIZED) {
        degreeBuildStage = STAGE_INITIALIZING;
        this.degree = ImmutableBasisFunctionCollectionBSpline.this.getDegreeInitialize();
        degreeBuildStage = STAGE_INITIALIZED;
      }
      return this.degree;
    }

    /**
     * An explicit value marks the attribute INITIALIZED, so its default initializer is never
     * called.
     */
    void degree(int degree) {
      this.degree = degree;
      degreeBuildStage = STAGE_INITIALIZED;
    }

    private int bSplineCollectionBuildStage = STAGE_UNINITIALIZED;
    private BSplineCollection bSplineCollection;

    BSplineCollection getBSplineCollection() {
      if (bSplineCollectionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (bSplineCollectionBuildStage == STAGE_UNINITIALIZED) {
        bSplineCollectionBuildStage = STAGE_INITIALIZING;
        // A null default fails here with "bSplineCollection", so the final field is never null.
        this.bSplineCollection = Objects.requireNonNull(ImmutableBasisFunctionCollectionBSpline.this.getBSplineCollectionInitialize(), "bSplineCollection");
        bSplineCollectionBuildStage = STAGE_INITIALIZED;
      }
      return this.bSplineCollection;
    }

    private int numFunctionsBuildStage = STAGE_UNINITIALIZED;
    private int numFunctions;

    int getNumFunctions() {
      if (numFunctionsBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (numFunctionsBuildStage == STAGE_UNINITIALIZED) {
        numFunctionsBuildStage = STAGE_INITIALIZING;
        this.numFunctions = ImmutableBasisFunctionCollectionBSpline.this.getNumFunctionsInitialize();
        numFunctionsBuildStage = STAGE_INITIALIZED;
      }
      return this.numFunctions;
    }

    private String formatInitCycleMessage() {
      ArrayList<String> attributes = new ArrayList<>();
      if (degreeBuildStage == STAGE_INITIALIZING) attributes.add("degree");
      if (bSplineCollectionBuildStage == STAGE_INITIALIZING) attributes.add("bSplineCollection");
      if (numFunctionsBuildStage == STAGE_INITIALIZING) attributes.add("numFunctions");
      // The list is appended with no space, for example "...form cycle[degree, numFunctions]".
      return "Cannot build BasisFunctionCollectionBSpline, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * Calls the interface's own default body. Calling getDegree() here would go back through the
   * shim.
   */
  private int getDegreeInitialize() {
    return BasisFunctionCollectionBSpline.super.getDegree();
  }

  private BSplineCollection getBSplineCollectionInitialize() {
    return BasisFunctionCollectionBSpline.super.getBSplineCollection();
  }

  private int getNumFunctionsInitialize() {
    return BasisFunctionCollectionBSpline.super.getNumFunctions();
  }

  @Override
  public double getMinValue() {
    return minValue;
  }

  @Override
  public double getMaxValue() {
    return maxValue;
  }

  @Override
  public OrderedRealArray getInteriorKnots() {
    return interiorKnots;
  }

  @Override
  public int getDegree() {
    // initShim is read once into a local so that the null test and the use see the same reference.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getDegree()
        : this.degree;
  }

  @Override
  public BSplineCollection getBSplineCollection() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getBSplineCollection()
        : this.bSplineCollection;
  }

  @Override
  public int getNumFunctions() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getNumFunctions()
        : this.numFunctions;
  }

  /**
   * Copy the current immutable object by setting a new value for MinValue attribute.
   * A value equality check is used to prevent copying of the same value by returning
   * this.
   * @return A modified copy of the this object
   */
  public final ImmutableBasisFunctionCollectionBSpline withMinValue(double value) {
    // Compares bit patterns, so NaN matches NaN and returns this, while 0.0 and -0.0 differ and
    // produce a copy.
    if (Double.doubleToLongBits(this.minValue) == Double.doubleToLongBits(value)) return this;
    return new ImmutableBasisFunctionCollectionBSpline(value, this.maxValue, this.interiorKnots, this.degree);
  }

  /**
   * Copy the current immutable object by setting a new value for MaxValue attribute.
   * A value equality check is used to prevent copying of the same value by returning
   * this.
   * @return A modified copy of the this object
   */
  public final ImmutableBasisFunctionCollectionBSpline withMaxValue(double value) {
    if (Double.doubleToLongBits(this.maxValue) == Double.doubleToLongBits(value)) return this;
    return new ImmutableBasisFunctionCollectionBSpline(this.minValue, value, this.interiorKnots, this.degree);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BasisFunctionCollectionBSpline#getInteriorKnots() interiorKnots} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param value A new value for interiorKnots
   * @return A modified copy of {@code this} object
   */
  public final ImmutableBasisFunctionCollectionBSpline withInteriorKnots(OrderedRealArray value) {
    // The reference check comes before the null check. Passing null therefore throws, and an equal
    // but distinct array still produces a copy.
    if (this.interiorKnots == value) return this;
    OrderedRealArray newValue = Objects.requireNonNull(value, "interiorKnots");
    return new ImmutableBasisFunctionCollectionBSpline(this.minValue, this.maxValue, newValue, this.degree);
  }

  /**
   * Copy the current immutable object by setting a new value for Degree attribute.
   * A value equality check is used to prevent copying of the same value by returning
   * this.
   * @return A modified copy of the this object
   */
  public final ImmutableBasisFunctionCollectionBSpline withDegree(int value) {
    // A copy with a new degree also gets a recomputed bSplineCollection and numFunctions through
    // the second constructor.
    if (this.degree == value) return this;
    return new ImmutableBasisFunctionCollectionBSpline(this.minValue, this.maxValue, this.interiorKnots, value);
  }

  /**
   * This instance is equal to all other instances of {@code ImmutableBasisFunctionCollectionBSpline} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableBasisFunctionCollectionBSpline
        && equalTo((ImmutableBasisFunctionCollectionBSpline) another);
  }

  private boolean equalTo(ImmutableBasisFunctionCollectionBSpline another) {
    // The derived bSplineCollection and numFunctions are compared as well, so equality also
    // depends on OrderedRealArray's and BSplineCollection's equals.
    return Double.doubleToLongBits(minValue) == Double.doubleToLongBits(another.minValue)
        && Double.doubleToLongBits(maxValue) == Double.doubleToLongBits(another.maxValue)
        && interiorKnots.equals(another.interiorKnots)
        && degree == another.degree
        && bSplineCollection.equals(another.bSplineCollection)
        && numFunctions == another.numFunctions;
  }

  /**
   * Computes a hash code from attributes: {@code minValue}, {@code maxValue}, {@code interiorKnots}, {@code degree}, {@code bSplineCollection}, {@code numFunctions}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h*33 + x and wraps on int overflow. For example, minValue 0.0 gives
    // 5381*33 + 0 = 177573 after the first step.
    int h = 5381;
    h += (h << 5) + Double.hashCode(minValue);
    h += (h << 5) + Double.hashCode(maxValue);
    h += (h << 5) + interiorKnots.hashCode();
    h += (h << 5) + degree;
    h += (h << 5) + bSplineCollection.hashCode();
    h += (h << 5) + numFunctions;
    return h;
  }

  /**
   * Prints the immutable value {@code BasisFunctionCollectionBSpline} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "BasisFunctionCollectionBSpline{"
        + "minValue=" + minValue
        + ", maxValue=" + maxValue
        + ", interiorKnots=" + interiorKnots
        + ", degree=" + degree
        + ", bSplineCollection=" + bSplineCollection
        + ", numFunctions=" + numFunctions
        + "}";
  }

  /**
   * Construct a new immutable {@code BasisFunctionCollectionBSpline} instance.
   * @param instance The instance to copy
   * @return A copied immutable BasisFunctionCollectionBSpline instance
   */
  public static ImmutableBasisFunctionCollectionBSpline copyOf(BasisFunctionCollectionBSpline instance) {
    // An instance of this class is returned as is, with no copy.
    if (instance instanceof ImmutableBasisFunctionCollectionBSpline) {
      return (ImmutableBasisFunctionCollectionBSpline) instance;
    }
    return ImmutableBasisFunctionCollectionBSpline.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableBasisFunctionCollectionBSpline ImmutableBasisFunctionCollectionBSpline}.
   * <pre>
   * ImmutableBasisFunctionCollectionBSpline.builder()
   *    .minValue(double) // required {@link BasisFunctionCollectionBSpline#getMinValue() minValue}
   *    .maxValue(double) // required {@link BasisFunctionCollectionBSpline#getMaxValue() maxValue}
   *    .interiorKnots(com.landetia.ltg.common.calc.geometry.OrderedRealArray) // required {@link BasisFunctionCollectionBSpline#getInteriorKnots() interiorKnots}
   *    .degree(int) // optional {@link BasisFunctionCollectionBSpline#getDegree() degree}
   *    .build();
   * </pre>
   * @return A new ImmutableBasisFunctionCollectionBSpline builder
   */
  public static ImmutableBasisFunctionCollectionBSpline.Builder builder() {
    return new ImmutableBasisFunctionCollectionBSpline.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableBasisFunctionCollectionBSpline ImmutableBasisFunctionCollectionBSpline}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_MIN_VALUE = 1L;
    private static final long INIT_BIT_MAX_VALUE = 2L;
    private static final long INIT_BIT_INTERIOR_KNOTS = 4L;
    private static final long OPT_BIT_DEGREE = 1L;

    /**
     * Bits 1, 2 and 4 mark minValue, maxValue and interiorKnots as still missing. Each setter
     * clears its bit. If only minValue is set, 6 is left, naming maxValue and interiorKnots.
     */
    private long initBits = 0x7L;
    private long optBits;

    private double minValue;
    private double maxValue;
    private @Nullable OrderedRealArray interiorKnots;
    private int degree;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code BasisFunctionCollectionBSpline} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(BasisFunctionCollectionBSpline instance) {
      Objects.requireNonNull(instance, "instance");
      minValue(instance.getMinValue());
      maxValue(instance.getMaxValue());
      interiorKnots(instance.getInteriorKnots());
      // Degree is always copied, so the source's degree is kept instead of falling back to the
      // default.
      degree(instance.getDegree());
      return this;
    }

    /**
     * Initializes the value for the {@link BasisFunctionCollectionBSpline#getMinValue() minValue} attribute.
     * @param minValue The value for minValue 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder minValue(double minValue) {
      this.minValue = minValue;
      initBits &= ~INIT_BIT_MIN_VALUE;
      return this;
    }

    /**
     * Initializes the value for the {@link BasisFunctionCollectionBSpline#getMaxValue() maxValue} attribute.
     * @param maxValue The value for maxValue 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder maxValue(double maxValue) {
      this.maxValue = maxValue;
      initBits &= ~INIT_BIT_MAX_VALUE;
      return this;
    }

    /**
     * Initializes the value for the {@link BasisFunctionCollectionBSpline#getInteriorKnots() interiorKnots} attribute.
     * @param interiorKnots The value for interiorKnots 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder interiorKnots(OrderedRealArray interiorKnots) {
      this.interiorKnots = Objects.requireNonNull(interiorKnots, "interiorKnots");
      initBits &= ~INIT_BIT_INTERIOR_KNOTS;
      return this;
    }

    /**
     * Initializes the value for the {@link BasisFunctionCollectionBSpline#getDegree() degree} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link BasisFunctionCollectionBSpline#getDegree() degree}.</em>
     * @param degree The value for degree 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder degree(int degree) {
      this.degree = degree;
      optBits |= OPT_BIT_DEGREE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableBasisFunctionCollectionBSpline ImmutableBasisFunctionCollectionBSpline}.
     * @return An immutable instance of BasisFunctionCollectionBSpline
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableBasisFunctionCollectionBSpline build() {
      // Any remaining bit is a required attribute that was never set. The message lists every one
      // that is missing.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableBasisFunctionCollectionBSpline(this);
    }

    /**
     * Degree is optional. This bit alone decides whether the builder's degree or the default is
     * used.
     */
    private boolean degreeIsSet() {
      return (optBits & OPT_BIT_DEGREE) != 0;
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_MIN_VALUE) != 0) attributes.add("minValue");
      if ((initBits & INIT_BIT_MAX_VALUE) != 0) attributes.add("maxValue");
      if ((initBits & INIT_BIT_INTERIOR_KNOTS) != 0) attributes.add("interiorKnots");
      return "Cannot build BasisFunctionCollectionBSpline, some of required attributes are not set " + attributes;
    }
  }
}
