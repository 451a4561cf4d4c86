package com.landetia.ltg.common.calc.linalg.model.real1d;

import com.landetia.ltg.common.calc.geometry.point.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable value of MockProblem1DSolverBenchmark. Only coefficients is required; the other four
 * attributes fall back to the interface defaults when unset. referenceRegressionModel cannot be
 * set at all and is always computed from the interface default.
 */
@ParametersAreNonnullByDefault
@SuppressWarnings({"all"})
@Immutable
public final class ImmutableMockProblem1DSolverBenchmark implements MockProblem1DSolverBenchmark {
  private final Point coefficients;
  private final RegressionModel1D referenceRegressionModel;
  private final BasisFunctionCollection1D basisFunctionCollection;
  private final int numSamples;
  private final Random random;
  private final double noiseStdDev;

  // Builder path. Only attributes the builder actually set are pushed into the shim, and the rest
  // resolve through their interface defaults. coefficients is assigned first because its getter
  // reads the field directly. referenceRegressionModel is resolved last, so a default that reads
  // other attributes through the getters sees their final values.
  private ImmutableMockProblem1DSolverBenchmark(ImmutableMockProblem1DSolverBenchmark.Builder builder) {
    this.coefficients = builder.coefficients;
    if (builder.basisFunctionCollection != null) {
      initShim.basisFunctionCollection(builder.basisFunctionCollection);
    }
    if (builder.numSamplesIsSet()) {
      initShim.numSamples(builder.numSamples);
    }
    if (builder.random != null) {
      initShim.random(builder.random);
    }
    if (builder.noiseStdDevIsSet()) {
      initShim.noiseStdDev(builder.noiseStdDev);
    }
    this.basisFunctionCollection = initShim.getBasisFunctionCollection();
    this.numSamples = initShim.getNumSamples();
    this.random = initShim.getRandom();
    this.noiseStdDev = initShim.getNoiseStdDev();
    this.referenceRegressionModel = initShim.getReferenceRegressionModel();
    // Clearing the shim switches every getter to the final fields. Until this point, getters
    // called during construction answer from the shim.
    this.initShim = null;
  }

  // Copy path used by the with* methods. All five inputs are already final values, so they are
  // pinned into the shim before referenceRegressionModel is recomputed. The derived model is never
  // copied from the source instance.
  private ImmutableMockProblem1DSolverBenchmark(
      Point coefficients,
      BasisFunctionCollection1D basisFunctionCollection,
      int numSamples,
      Random random,
      double noiseStdDev) {
    this.coefficients = coefficients;
    this.basisFunctionCollection = basisFunctionCollection;
    this.numSamples = numSamples;
    this.random = random;
    this.noiseStdDev = noiseStdDev;
    this.initShim.basisFunctionCollection(this.basisFunctionCollection);
    this.initShim.numSamples(this.numSamples);
    this.initShim.random(this.random);
    this.initShim.noiseStdDev(this.noiseStdDev);
    this.referenceRegressionModel = initShim.getReferenceRegressionModel();
    this.initShim = null;
  }

  // Per-attribute resolution states. INITIALIZING marks a default that is still being computed. A
  // default that reaches itself again, directly or through another default, then fails with
  // IllegalStateException instead of recursing without end.
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  // Non-null only while a constructor runs. Getters copy it to a local once, so the null check and
  // the call use the same reference.
  @SuppressWarnings("Immutable")
  private transient volatile InitShim initShim = new InitShim();

  // Resolves each attribute at most once during construction, either from an explicit value or
  // from its interface default, and detects cycles between defaults.
  private final class InitShim {
    private RegressionModel1D referenceRegressionModel;
    private int referenceRegressionModelBuildStage = STAGE_UNINITIALIZED;

    /**
     * No setter exists for this attribute, so it always comes from the default. A null default
     * fails with NullPointerException naming the attribute.
     */
    RegressionModel1D getReferenceRegressionModel() {
      if (referenceRegressionModelBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (referenceRegressionModelBuildStage == STAGE_UNINITIALIZED) {
        referenceRegressionModelBuildStage = STAGE_INITIALIZING;
        this.referenceRegressionModel = Objects.requireNonNull(ImmutableMockProblem1DSolverBenchmark.this.getReferenceRegressionModelInitialize(), "referenceRegressionModel");
        referenceRegressionModelBuildStage = STAGE_INITIALIZED;
      }
      return this.referenceRegressionModel;
    }

    private BasisFunctionCollection1D basisFunctionCollection;
    private int basisFunctionCollectionBuildStage = STAGE_UNINITIALIZED;

    BasisFunctionCollection1D getBasisFunctionCollection() {
      if (basisFunctionCollectionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (basisFunctionCollectionBuildStage == STAGE_UNINITIALIZED) {
        basisFunctionCollectionBuildStage = STAGE_INITIALIZING;
        this.basisFunctionCollection = Objects.requireNonNull(ImmutableMockProblem1DSolverBenchmark.this.getBasisFunctionCollectionInitialize(), "basisFunctionCollection");
        basisFunctionCollectionBuildStage = STAGE_INITIALIZED;
      }
      return this.basisFunctionCollection;
    }

    /**
     * An explicit value marks the attribute as resolved, so its default is never called.
     */
    void basisFunctionCollection(BasisFunctionCollection1D basisFunctionCollection) {
      this.basisFunctionCollection = basisFunctionCollection;
      basisFunctionCollectionBuildStage = STAGE_INITIALIZED;
    }


    private int numSamples;
    private int numSamplesBuildStage = STAGE_UNINITIALIZED;

    int getNumSamples() {
      if (numSamplesBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (numSamplesBuildStage == STAGE_UNINITIALIZED) {
        numSamplesBuildStage = STAGE_INITIALIZING;
        // numSamples and noiseStdDev are primitives, so there is no null check here.
        this.numSamples = ImmutableMockProblem1DSolverBenchmark.this.getNumSamplesInitialize();
        numSamplesBuildStage = STAGE_INITIALIZED;
      }
      return this.numSamples;
    }

    void numSamples(int numSamples) {
      this.numSamples = numSamples;
      numSamplesBuildStage = STAGE_INITIALIZED;
    }

    private Random random;
    private int randomBuildStage = STAGE_UNINITIALIZED;

    Random getRandom() {
      if (randomBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (randomBuildStage == STAGE_UNINITIALIZED) {
        randomBuildStage = STAGE_INITIALIZING;
        this.random = Objects.requireNonNull(ImmutableMockProblem1DSolverBenchmark.this.getRandomInitialize(), "random");
        randomBuildStage = STAGE_INITIALIZED;
      }
      return this.random;
    }

    void random(Random random) {
      this.random = random;
      randomBuildStage = STAGE_INITIALIZED;
    }

    private double noiseStdDev;
    private int noiseStdDevBuildStage = STAGE_UNINITIALIZED;

    double getNoiseStdDev() {
      if (noiseStdDevBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (noiseStdDevBuildStage == STAGE_UNINITIALIZED) {
        noiseStdDevBuildStage = STAGE_INITIALIZING;
        this.noiseStdDev = ImmutableMockProblem1DSolverBenchmark.this.getNoiseStdDevInitialize();
        noiseStdDevBuildStage = STAGE_INITIALIZED;
      }
      return this.noiseStdDev;
    }

    void noiseStdDev(double noiseStdDev) {
      this.noiseStdDev = noiseStdDev;
      noiseStdDevBuildStage = STAGE_INITIALIZED;
    }

    /**
     * Lists only the attributes currently mid-resolution, i.e. the chain that closed the cycle,
     * for example "[referenceRegressionModel, numSamples]".
     */
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (referenceRegressionModelBuildStage == STAGE_INITIALIZING) attributes.add("referenceRegressionModel");
      if (basisFunctionCollectionBuildStage == STAGE_INITIALIZING) attributes.add("basisFunctionCollection");
      if (numSamplesBuildStage == STAGE_INITIALIZING) attributes.add("numSamples");
      if (randomBuildStage == STAGE_INITIALIZING) attributes.add("random");
      if (noiseStdDevBuildStage == STAGE_INITIALIZING) attributes.add("noiseStdDev");
      return "Cannot build MockProblem1DSolverBenchmark, attribute initializers form cycle" + attributes;
    }
  }

  // Calls the interface default directly. This class's own getter would route back into the shim
  // instead.
  private RegressionModel1D getReferenceRegressionModelInitialize() {
    return MockProblem1DSolverBenchmark.super.getReferenceRegressionModel();
  }

  private BasisFunctionCollection1D getBasisFunctionCollectionInitialize() {
    return MockProblem1DSolverBenchmark.super.getBasisFunctionCollection();
  }

  private int getNumSamplesInitialize() {
    return MockProblem1DSolverBenchmark.super.getNumSamples();
  }

  private Random getRandomInitialize() {
    return MockProblem1DSolverBenchmark.super.getRandom();
  }

  private double getNoiseStdDevInitialize() {
    return MockProblem1DSolverBenchmark.super.getNoiseStdDev();
  }

  /**
   * The coefficients for the target function.
   */
  @Override
  public Point getCoefficients() {
    return coefficients;
  }

  /**
   * Regression model intended to represent the "truth".
   */
  @Override
  public RegressionModel1D getReferenceRegressionModel() {
    // During construction the answer comes from the shim, so defaults see resolved values.
    // Afterwards it comes from the final field.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getReferenceRegressionModel()
        : this.referenceRegressionModel;
  }

  /**
   * Basis function collection for which we want to use to solve for the regression coefficients.
   */
  @Override
  public BasisFunctionCollection1D getBasisFunctionCollection() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getBasisFunctionCollection()
        : this.basisFunctionCollection;
  }

  /**
   * Number of samples to generate.
   */
  @Override
  public int getNumSamples() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getNumSamples()
        : this.numSamples;
  }

  /**
   * Random generator from which problem data should be generated.
   */
  @Override
  public Random getRandom() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getRandom()
        : this.random;
  }

  /**
   * The standard deviation of the target value observations that we sample.
   */
  @Override
  public double getNoiseStdDev() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getNoiseStdDev()
        : this.noiseStdDev;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MockProblem1DSolverBenchmark#getCoefficients() coefficients} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for coefficients
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMockProblem1DSolverBenchmark withCoefficients(Point value) {
    // The reference check comes before the null check. The copy recomputes
    // referenceRegressionModel from the new coefficients.
    if (this.coefficients == value) return this;
    Point newValue = Objects.requireNonNull(value, "coefficients");
    return new ImmutableMockProblem1DSolverBenchmark(newValue, this.basisFunctionCollection, this.numSamples, this.random, this.noiseStdDev);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MockProblem1DSolverBenchmark#getBasisFunctionCollection() basisFunctionCollection} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for basisFunctionCollection
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMockProblem1DSolverBenchmark withBasisFunctionCollection(BasisFunctionCollection1D value) {
    if (this.basisFunctionCollection == value) return this;
    BasisFunctionCollection1D newValue = Objects.requireNonNull(value, "basisFunctionCollection");
    return new ImmutableMockProblem1DSolverBenchmark(this.coefficients, newValue, this.numSamples, this.random, this.noiseStdDev);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MockProblem1DSolverBenchmark#getNumSamples() numSamples} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for numSamples
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMockProblem1DSolverBenchmark withNumSamples(int value) {
    // No range check. A negative count is accepted here, but it later makes getObservationPairs
    // throw when it sizes its list.
    if (this.numSamples == value) return this;
    return new ImmutableMockProblem1DSolverBenchmark(this.coefficients, this.basisFunctionCollection, value, this.random, this.noiseStdDev);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MockProblem1DSolverBenchmark#getRandom() random} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for random
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMockProblem1DSolverBenchmark withRandom(Random value) {
    if (this.random == value) return this;
    Random newValue = Objects.requireNonNull(value, "random");
    return new ImmutableMockProblem1DSolverBenchmark(this.coefficients, this.basisFunctionCollection, this.numSamples, newValue, this.noiseStdDev);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MockProblem1DSolverBenchmark#getNoiseStdDev() noiseStdDev} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for noiseStdDev
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMockProblem1DSolverBenchmark withNoiseStdDev(double value) {
    // Compares bit patterns, so NaN matches NaN while 0.0 and -0.0 differ. Replacing 0.0 with -0.0
    // therefore yields a new instance.
    if (Double.doubleToLongBits(this.noiseStdDev) == Double.doubleToLongBits(value)) return this;
    return new ImmutableMockProblem1DSolverBenchmark(this.coefficients, this.basisFunctionCollection, this.numSamples, this.random, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableMockProblem1DSolverBenchmark} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableMockProblem1DSolverBenchmark
        && equalTo((ImmutableMockProblem1DSolverBenchmark) another);
  }

  private boolean equalTo(ImmutableMockProblem1DSolverBenchmark another) {
    // For java.util.Random, equals is identity. Two instances built with separately created
    // generators are unequal even when the seeds match.
    return coefficients.equals(another.coefficients)
        && referenceRegressionModel.equals(another.referenceRegressionModel)
        && basisFunctionCollection.equals(another.basisFunctionCollection)
        && numSamples == another.numSamples
        && random.equals(another.random)
        && Double.doubleToLongBits(noiseStdDev) == Double.doubleToLongBits(another.noiseStdDev);
  }

  /**
   * Computes a hash code from attributes: {@code coefficients}, {@code referenceRegressionModel}, {@code basisFunctionCollection}, {@code numSamples}, {@code random}, {@code noiseStdDev}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + field, with int overflow wrapping. The first step gives 5381
    // * 33 + c = 177573 + c.
    int h = 5381;
    h += (h << 5) + coefficients.hashCode();
    h += (h << 5) + referenceRegressionModel.hashCode();
    h += (h << 5) + basisFunctionCollection.hashCode();
    h += (h << 5) + numSamples;
    h += (h << 5) + random.hashCode();
    h += (h << 5) + Double.hashCode(noiseStdDev);
    return h;
  }

  /**
   * Prints the immutable value {@code MockProblem1DSolverBenchmark} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "MockProblem1DSolverBenchmark{"
        + "coefficients=" + coefficients
        + ", referenceRegressionModel=" + referenceRegressionModel
        + ", basisFunctionCollection=" + basisFunctionCollection
        + ", numSamples=" + numSamples
        + ", random=" + random
        + ", noiseStdDev=" + noiseStdDev
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link MockProblem1DSolverBenchmark} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable MockProblem1DSolverBenchmark instance
   */
  public static ImmutableMockProblem1DSolverBenchmark copyOf(MockProblem1DSolverBenchmark instance) {
    // An existing immutable instance is returned as is, with no copy.
    if (instance instanceof ImmutableMockProblem1DSolverBenchmark) {
      return (ImmutableMockProblem1DSolverBenchmark) instance;
    }
    // Copies coefficients and the four MockProblem1D attributes. The source's
    // referenceRegressionModel is not copied but recomputed.
    return ImmutableMockProblem1DSolverBenchmark.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableMockProblem1DSolverBenchmark ImmutableMockProblem1DSolverBenchmark}.
   * <pre>
   * ImmutableMockProblem1DSolverBenchmark.builder()
   *    .coefficients(com.landetia.ltg.common.calc.geometry.point.Point) // required {@link MockProblem1DSolverBenchmark#getCoefficients() coefficients}
   *    .basisFunctionCollection(com.landetia.ltg.common.calc.linalg.model.real1d.BasisFunctionCollection1D) // optional {@link MockProblem1DSolverBenchmark#getBasisFunctionCollection() basisFunctionCollection}
   *    .numSamples(int) // optional {@link MockProblem1DSolverBenchmark#getNumSamples() numSamples}
   *    .random(Random) // optional {@link MockProblem1DSolverBenchmark#getRandom() random}
   *    .noiseStdDev(double) // optional {@link MockProblem1DSolverBenchmark#getNoiseStdDev() noiseStdDev}
   *    .build();
   * </pre>
   * @return A new ImmutableMockProblem1DSolverBenchmark builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of type {@link ImmutableMockProblem1DSolverBenchmark ImmutableMockProblem1DSolverBenchmark}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * initBits tracks required attributes still missing; it starts with coefficients unset.
     * optBits tracks which primitive optionals were set, since 0 cannot mark absence for an int or
     * double. Reference optionals use null instead.
     */
    private static final long INIT_BIT_COEFFICIENTS = 0x1L;
    private static final long OPT_BIT_NUM_SAMPLES = 0x1L;
    private static final long OPT_BIT_NOISE_STD_DEV = 0x2L;
    private long initBits = 0x1L;
    private long optBits;

    private @Nullable Point coefficients;
    private @Nullable BasisFunctionCollection1D basisFunctionCollection;
    private int numSamples;
    private @Nullable Random random;
    private double noiseStdDev;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code MockProblem1DSolverBenchmark} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(MockProblem1DSolverBenchmark instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code MockProblem1D} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(MockProblem1D instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    /**
     * Each interface is checked separately. A plain MockProblem1D leaves coefficients unset, so
     * build() fails unless coefficients is set afterwards.
     */
    private void from(Object object) {
      if (object instanceof MockProblem1DSolverBenchmark) {
        MockProblem1DSolverBenchmark instance = (MockProblem1DSolverBenchmark) object;
        coefficients(instance.getCoefficients());
      }
      if (object instanceof MockProblem1D) {
        MockProblem1D instance = (MockProblem1D) object;
        // Values come through the source's getters, so the source's defaults arrive here as
        // explicit values.
        random(instance.getRandom());
        noiseStdDev(instance.getNoiseStdDev());
        basisFunctionCollection(instance.getBasisFunctionCollection());
        numSamples(instance.getNumSamples());
      }
    }

    /**
     * Initializes the value for the {@link MockProblem1DSolverBenchmark#getCoefficients() coefficients} attribute.
     * @param coefficients The value for coefficients 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder coefficients(Point coefficients) {
      this.coefficients = Objects.requireNonNull(coefficients, "coefficients");
      initBits &= ~INIT_BIT_COEFFICIENTS;
      return this;
    }

    /**
     * Initializes the value for the {@link MockProblem1DSolverBenchmark#getBasisFunctionCollection() basisFunctionCollection} attribute.
     * @param basisFunctionCollection The value for basisFunctionCollection 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder basisFunctionCollection(BasisFunctionCollection1D basisFunctionCollection) {
      this.basisFunctionCollection = Objects.requireNonNull(basisFunctionCollection, "basisFunctionCollection");
      return this;
    }

    /**
     * Initializes the value for the {@link MockProblem1DSolverBenchmark#getNumSamples() numSamples} attribute.
     * @param numSamples The value for numSamples 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder numSamples(int numSamples) {
      this.numSamples = numSamples;
      optBits |= OPT_BIT_NUM_SAMPLES;
      return this;
    }

    /**
     * Initializes the value for the {@link MockProblem1DSolverBenchmark#getRandom() random} attribute.
     * @param random The value for random 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder random(Random random) {
      this.random = Objects.requireNonNull(random, "random");
      return this;
    }

    /**
     * Initializes the value for the {@link MockProblem1DSolverBenchmark#getNoiseStdDev() noiseStdDev} attribute.
     * @param noiseStdDev The value for noiseStdDev 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder noiseStdDev(double noiseStdDev) {
      this.noiseStdDev = noiseStdDev;
      optBits |= OPT_BIT_NOISE_STD_DEV;
      return this;
    }

    /**
     * Builds a new {@link ImmutableMockProblem1DSolverBenchmark ImmutableMockProblem1DSolverBenchmark}.
     * @return An immutable instance of MockProblem1DSolverBenchmark
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableMockProblem1DSolverBenchmark build() {
      // Only coefficients is required.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableMockProblem1DSolverBenchmark(this);
    }

    private boolean numSamplesIsSet() {
      return (optBits & OPT_BIT_NUM_SAMPLES) != 0;
    }

    private boolean noiseStdDevIsSet() {
      return (optBits & OPT_BIT_NOISE_STD_DEV) != 0;
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_COEFFICIENTS) != 0) attributes.add("coefficients");
      return "Cannot build MockProblem1DSolverBenchmark, some of required attributes are not set " + attributes;
    }
  }
}
