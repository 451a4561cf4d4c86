package com.landetia.ltg.common.calc.linalg.model.real1d;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;
import java.util.function.DoubleUnaryOperator;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link MockProblem1DModelBenchmark}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableMockProblem1DModelBenchmark.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableMockProblem1DModelBenchmark
    implements MockProblem1DModelBenchmark {
  private final DoubleUnaryOperator targetFunction;
  private final BasisFunctionCollection1D basisFunctionCollection;
  private final int numSamples;
  private final Random random;
  private final double noiseStdDev;
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;

  /**
   * A null reference field in the builder means "not set", and the default initializer supplies
   * that attribute. Primitives use optBits, because 0 and 0.0 are valid values.
   */
  private ImmutableMockProblem1DModelBenchmark(Builder builder) {
    if (builder.targetFunction != null) {
      initShim.targetFunction(builder.targetFunction);
    }
    if (builder.basisFunctionCollection != null) {
      initShim.basisFunctionCollection(builder.basisFunctionCollection);
    }
    // The flag is checked because numSamples 0 is indistinguishable from unset by value.
    if (builder.numSamplesIsSet()) {
      initShim.numSamples(builder.numSamples);
    }
    if (builder.random != null) {
      initShim.random(builder.random);
    }
    if (builder.noiseStdDevIsSet()) {
      initShim.noiseStdDev(builder.noiseStdDev);
    }
    // Attributes are resolved in this order. A default that reads a later attribute resolves it
    // early through the shim, and a mutual dependency fails with the cycle message.
    this.targetFunction = initShim.targetFunction();
    this.basisFunctionCollection = initShim.getBasisFunctionCollection();
    this.numSamples = initShim.getNumSamples();
    this.random = initShim.getRandom();
    this.noiseStdDev = initShim.getNoiseStdDev();
    // Once the shim is dropped, the getters return the final fields.
    this.initShim = null;
  }

  /**
   * Used by the with* methods. Every value is copied as given and no default initializer runs, so
   * the field-initialized shim is discarded unused.
   */
  private ImmutableMockProblem1DModelBenchmark(
      DoubleUnaryOperator targetFunction,
      BasisFunctionCollection1D basisFunctionCollection,
      int numSamples,
      Random random,
      double noiseStdDev) {
    this.targetFunction = targetFunction;
    this.basisFunctionCollection = basisFunctionCollection;
    this.numSamples = numSamples;
    this.random = random;
    this.noiseStdDev = noiseStdDev;
    this.initShim = null;
  }

  /**
   * The field initializer runs before either constructor body, so initShim is non-null when the
   * constructor starts.
   */
  private transient volatile InitShim initShim = new InitShim();

  /**
   * Holds each attribute's stage during construction so that every default initializer runs at
   * most once. Stage -1 detects initializers that depend on each other in a loop.
   */
  private final class InitShim {
    private int targetFunctionBuildStage = STAGE_UNINITIALIZED;
    private DoubleUnaryOperator targetFunction;

    DoubleUnaryOperator targetFunction() {
      // An attribute still INITIALIZING is being asked for by its own initializer chain. This
      // throws instead of recursing without end.
      if (targetFunctionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (targetFunctionBuildStage == STAGE_UNINITIALIZED) {
        targetFunctionBuildStage = STAGE_INITIALIZING;
        // A null default throws NullPointerException naming "targetFunction", so build() can fail
        // even though no attribute is required.
        this.targetFunction = Objects.requireNonNull(ImmutableMockProblem1DModelBenchmark.this.targetFunctionInitialize(), "targetFunction");
        targetFunctionBuildStage = STAGE_INITIALIZED;
      }
      return this.targetFunction;
    }

    /**
     * An explicit value marks the attribute INITIALIZED, so its default initializer is skipped.
     */
    void targetFunction(DoubleUnaryOperator targetFunction) {
      this.targetFunction = targetFunction;
      targetFunctionBuildStage = STAGE_INITIALIZED;
    }

    private int basisFunctionCollectionBuildStage = STAGE_UNINITIALIZED;
    private BasisFunctionCollection1D basisFunctionCollection;

    BasisFunctionCollection1D getBasisFunctionCollection() {
      if (basisFunctionCollectionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (basisFunctionCollectionBuildStage == STAGE_UNINITIALIZED) {
        basisFunctionCollectionBuildStage = STAGE_INITIALIZING;
        this.basisFunctionCollection = Objects.requireNonNull(ImmutableMockProblem1DModelBenchmark.this.getBasisFunctionCollectionInitialize(), "basisFunctionCollection");
        basisFunctionCollectionBuildStage = STAGE_INITIALIZED;
      }
      return this.basisFunctionCollection;
    }

    void basisFunctionCollection(BasisFunctionCollection1D basisFunctionCollection) {
      this.basisFunctionCollection = basisFunctionCollection;
      basisFunctionCollectionBuildStage = STAGE_INITIALIZED;
    }

    private int numSamplesBuildStage = STAGE_UNINITIALIZED;
    private int numSamples;

    int getNumSamples() {
      if (numSamplesBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (numSamplesBuildStage == STAGE_UNINITIALIZED) {
        numSamplesBuildStage = STAGE_INITIALIZING;
        this.numSamples = ImmutableMockProblem1DModelBenchmark.this.getNumSamplesInitialize();
        numSamplesBuildStage = STAGE_INITIALIZED;
      }
      return this.numSamples;
    }

    void numSamples(int numSamples) {
      this.numSamples = numSamples;
      numSamplesBuildStage = STAGE_INITIALIZED;
    }

    private int randomBuildStage = STAGE_UNINITIALIZED;
    private Random random;

    Random getRandom() {
      if (randomBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (randomBuildStage == STAGE_UNINITIALIZED) {
        randomBuildStage = STAGE_INITIALIZING;
        this.random = Objects.requireNonNull(ImmutableMockProblem1DModelBenchmark.this.getRandomInitialize(), "random");
        randomBuildStage = STAGE_INITIALIZED;
      }
      return this.random;
    }

    void random(Random random) {
      this.random = random;
      randomBuildStage = STAGE_INITIALIZED;
    }

    private int noiseStdDevBuildStage = STAGE_UNINITIALIZED;
    private double noiseStdDev;

    double getNoiseStdDev() {
      if (noiseStdDevBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (noiseStdDevBuildStage == STAGE_UNINITIALIZED) {
        noiseStdDevBuildStage = STAGE_INITIALIZING;
        this.noiseStdDev = ImmutableMockProblem1DModelBenchmark.this.getNoiseStdDevInitialize();
        noiseStdDevBuildStage = STAGE_INITIALIZED;
      }
      return this.noiseStdDev;
    }

    void noiseStdDev(double noiseStdDev) {
      this.noiseStdDev = noiseStdDev;
      noiseStdDevBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      ArrayList<String> attributes = new ArrayList<>();
      if (targetFunctionBuildStage == STAGE_INITIALIZING) attributes.add("targetFunction");
      if (basisFunctionCollectionBuildStage == STAGE_INITIALIZING) attributes.add("basisFunctionCollection");
      if (numSamplesBuildStage == STAGE_INITIALIZING) attributes.add("numSamples");
      if (randomBuildStage == STAGE_INITIALIZING) attributes.add("random");
      if (noiseStdDevBuildStage == STAGE_INITIALIZING) attributes.add("noiseStdDev");
      // The attribute list is appended directly, for example "...form cycle[random]".
      return "Cannot build MockProblem1DModelBenchmark, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * Invokes the interface default body. Calling targetFunction() here would reenter the shim.
   */
  private DoubleUnaryOperator targetFunctionInitialize() {
    return MockProblem1DModelBenchmark.super.targetFunction();
  }

  private BasisFunctionCollection1D getBasisFunctionCollectionInitialize() {
    return MockProblem1DModelBenchmark.super.getBasisFunctionCollection();
  }

  private int getNumSamplesInitialize() {
    return MockProblem1DModelBenchmark.super.getNumSamples();
  }

  private Random getRandomInitialize() {
    return MockProblem1DModelBenchmark.super.getRandom();
  }

  private double getNoiseStdDevInitialize() {
    return MockProblem1DModelBenchmark.super.getNoiseStdDev();
  }

  @Override
  public DoubleUnaryOperator targetFunction() {
    // The volatile field is read once so the null check and the call use the same reference.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.targetFunction()
        : this.targetFunction;
  }

  @Override
  public BasisFunctionCollection1D getBasisFunctionCollection() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getBasisFunctionCollection()
        : this.basisFunctionCollection;
  }

  @Override
  public int getNumSamples() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getNumSamples()
        : this.numSamples;
  }

  @Override
  public Random getRandom() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getRandom()
        : this.random;
  }

  @Override
  public double getNoiseStdDev() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getNoiseStdDev()
        : this.noiseStdDev;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MockProblem1DModelBenchmark#targetFunction() targetFunction} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param value A new value for targetFunction
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMockProblem1DModelBenchmark withTargetFunction(DoubleUnaryOperator value) {
    // Reference comparison comes first. Passing null when a value is present throws, and an equal
    // but different operator still produces a copy.
    if (this.targetFunction == value) return this;
    DoubleUnaryOperator newValue = Objects.requireNonNull(value, "targetFunction");
    return new ImmutableMockProblem1DModelBenchmark(
        newValue,
        this.basisFunctionCollection,
        this.numSamples,
        this.random,
        this.noiseStdDev);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MockProblem1DModelBenchmark#getBasisFunctionCollection() basisFunctionCollection} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param value A new value for basisFunctionCollection
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMockProblem1DModelBenchmark withBasisFunctionCollection(BasisFunctionCollection1D value) {
    if (this.basisFunctionCollection == value) return this;
    BasisFunctionCollection1D newValue = Objects.requireNonNull(value, "basisFunctionCollection");
    return new ImmutableMockProblem1DModelBenchmark(
        this.targetFunction,
        newValue,
        this.numSamples,
        this.random,
        this.noiseStdDev);
  }

  /**
   * Copy the current immutable object by setting a new value for NumSamples attribute.
   * A value equality check is used to prevent copying of the same value by returning
   * this.
   * @return A modified copy of the this object
   */
  public final ImmutableMockProblem1DModelBenchmark withNumSamples(int value) {
    // Unlike the B-spline class, no other attribute is recomputed when numSamples changes.
    if (this.numSamples == value) return this;
    return new ImmutableMockProblem1DModelBenchmark(
        this.targetFunction,
        this.basisFunctionCollection,
        value,
        this.random,
        this.noiseStdDev);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MockProblem1DModelBenchmark#getRandom() random} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param value A new value for random
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMockProblem1DModelBenchmark withRandom(Random value) {
    if (this.random == value) return this;
    Random newValue = Objects.requireNonNull(value, "random");
    return new ImmutableMockProblem1DModelBenchmark(
        this.targetFunction,
        this.basisFunctionCollection,
        this.numSamples,
        newValue,
        this.noiseStdDev);
  }

  /**
   * Copy the current immutable object by setting a new value for NoiseStdDev attribute.
   * A value equality check is used to prevent copying of the same value by returning
   * this.
   * @return A modified copy of the this object
   */
  public final ImmutableMockProblem1DModelBenchmark withNoiseStdDev(double value) {
    // Bit-pattern comparison means NaN returns this, while switching between 0.0 and -0.0 produces
    // a copy.
    if (Double.doubleToLongBits(this.noiseStdDev) == Double.doubleToLongBits(value)) return this;
    return new ImmutableMockProblem1DModelBenchmark(
        this.targetFunction,
        this.basisFunctionCollection,
        this.numSamples,
        this.random,
        value);
  }

  /**
   * This instance is equal to all other instances of {@code ImmutableMockProblem1DModelBenchmark} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableMockProblem1DModelBenchmark
        && equalTo((ImmutableMockProblem1DModelBenchmark) another);
  }

  private boolean equalTo(ImmutableMockProblem1DModelBenchmark another) {
    // A plain java.util.Random does not override equals. Two instances built with separately
    // created Random objects compare unequal even when every other attribute matches.
    return targetFunction.equals(another.targetFunction)
        && basisFunctionCollection.equals(another.basisFunctionCollection)
        && numSamples == another.numSamples
        && random.equals(another.random)
        && Double.doubleToLongBits(noiseStdDev) == Double.doubleToLongBits(another.noiseStdDev);
  }

  /**
   * Computes a hash code from attributes: {@code targetFunction}, {@code basisFunctionCollection}, {@code numSamples}, {@code random}, {@code noiseStdDev}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Same step as elsewhere, h*33 + x with int wraparound, starting from 5381. The Random and
    // operator hash codes are included, so hashes inherit their identity semantics.
    int h = 5381;
    h += (h << 5) + targetFunction.hashCode();
    h += (h << 5) + basisFunctionCollection.hashCode();
    h += (h << 5) + numSamples;
    h += (h << 5) + random.hashCode();
    h += (h << 5) + Double.hashCode(noiseStdDev);
    return h;
  }

  /**
   * Prints the immutable value {@code MockProblem1DModelBenchmark} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "MockProblem1DModelBenchmark{"
        + "targetFunction=" + targetFunction
        + ", basisFunctionCollection=" + basisFunctionCollection
        + ", numSamples=" + numSamples
        + ", random=" + random
        + ", noiseStdDev=" + noiseStdDev
        + "}";
  }

  /**
   * Construct a new immutable {@code MockProblem1DModelBenchmark} instance.
   * @param instance The instance to copy
   * @return A copied immutable MockProblem1DModelBenchmark instance
   */
  public static ImmutableMockProblem1DModelBenchmark copyOf(MockProblem1DModelBenchmark instance) {
    // An existing instance of this class is returned unchanged.
    if (instance instanceof ImmutableMockProblem1DModelBenchmark) {
      return (ImmutableMockProblem1DModelBenchmark) instance;
    }
    return ImmutableMockProblem1DModelBenchmark.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableMockProblem1DModelBenchmark ImmutableMockProblem1DModelBenchmark}.
   * <pre>
   * ImmutableMockProblem1DModelBenchmark.builder()
   *    .targetFunction(java.util.function.DoubleUnaryOperator) // optional {@link MockProblem1DModelBenchmark#targetFunction() targetFunction}
   *    .basisFunctionCollection(com.landetia.ltg.common.calc.linalg.model.real1d.BasisFunctionCollection1D) // optional {@link MockProblem1DModelBenchmark#getBasisFunctionCollection() basisFunctionCollection}
   *    .numSamples(int) // optional {@link MockProblem1DModelBenchmark#getNumSamples() numSamples}
   *    .random(Random) // optional {@link MockProblem1DModelBenchmark#getRandom() random}
   *    .noiseStdDev(double) // optional {@link MockProblem1DModelBenchmark#getNoiseStdDev() noiseStdDev}
   *    .build();
   * </pre>
   * @return A new ImmutableMockProblem1DModelBenchmark builder
   */
  public static ImmutableMockProblem1DModelBenchmark.Builder builder() {
    return new ImmutableMockProblem1DModelBenchmark.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableMockProblem1DModelBenchmark ImmutableMockProblem1DModelBenchmark}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * numSamples uses bit 1 and noiseStdDev uses bit 2. Reference attributes need no bit, because
     * null already means unset.
     */
    private static final long OPT_BIT_NUM_SAMPLES = 0x1L;
    private static final long OPT_BIT_NOISE_STD_DEV = 0x1L << 1;

    private long optBits;

    private @Nullable DoubleUnaryOperator targetFunction;
    private @Nullable BasisFunctionCollection1D basisFunctionCollection;
    private int numSamples;
    private @Nullable Random random;
    private double noiseStdDev;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code MockProblem1D} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(MockProblem1D instance) {
      // Both overloads go through one private method, so an object implementing both interfaces is
      // copied in full by either overload.
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code MockProblem1DModelBenchmark} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(MockProblem1DModelBenchmark instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    private void from(Object object) {
      // Every value read from the source goes through the setters, which reject a null Random or
      // basis collection and mark the primitives as set.
      if (object instanceof MockProblem1D) {
        MockProblem1D instance = (MockProblem1D) object;
        random(instance.getRandom());
        noiseStdDev(instance.getNoiseStdDev());
        basisFunctionCollection(instance.getBasisFunctionCollection());
        numSamples(instance.getNumSamples());
      }
      // This test is separate from the one above, so an object implementing both interfaces
      // contributes both groups of attributes.
      if (object instanceof MockProblem1DModelBenchmark) {
        MockProblem1DModelBenchmark instance = (MockProblem1DModelBenchmark) object;
        targetFunction(instance.targetFunction());
      }
    }

    /**
     * Initializes the value for the {@link MockProblem1DModelBenchmark#targetFunction() targetFunction} attribute.
     * @param targetFunction The value for targetFunction 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder targetFunction(DoubleUnaryOperator targetFunction) {
      // Null is rejected here because a null field in the builder means "use the default".
      this.targetFunction = Objects.requireNonNull(targetFunction, "targetFunction");
      return this;
    }

    /**
     * Initializes the value for the {@link MockProblem1DModelBenchmark#getBasisFunctionCollection() basisFunctionCollection} attribute.
     * @param basisFunctionCollection The value for basisFunctionCollection 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder basisFunctionCollection(BasisFunctionCollection1D basisFunctionCollection) {
      this.basisFunctionCollection = Objects.requireNonNull(basisFunctionCollection, "basisFunctionCollection");
      return this;
    }

    /**
     * Initializes the value for the {@link MockProblem1DModelBenchmark#getNumSamples() numSamples} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link MockProblem1DModelBenchmark#getNumSamples() numSamples}.</em>
     * @param numSamples The value for numSamples 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder numSamples(int numSamples) {
      this.numSamples = numSamples;
      optBits |= OPT_BIT_NUM_SAMPLES;
      return this;
    }

    /**
     * Initializes the value for the {@link MockProblem1DModelBenchmark#getRandom() random} attribute.
     * @param random The value for random 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder random(Random random) {
      this.random = Objects.requireNonNull(random, "random");
      return this;
    }

    /**
     * Initializes the value for the {@link MockProblem1DModelBenchmark#getNoiseStdDev() noiseStdDev} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link MockProblem1DModelBenchmark#getNoiseStdDev() noiseStdDev}.</em>
     * @param noiseStdDev The value for noiseStdDev 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder noiseStdDev(double noiseStdDev) {
      this.noiseStdDev = noiseStdDev;
      optBits |= OPT_BIT_NOISE_STD_DEV;
      return this;
    }

    /**
     * Builds a new {@link ImmutableMockProblem1DModelBenchmark ImmutableMockProblem1DModelBenchmark}.
     * @return An immutable instance of MockProblem1DModelBenchmark
     */
    public ImmutableMockProblem1DModelBenchmark build() {
      // There are no required attributes, so this never fails for missing values. It can still
      // throw from a default initializer, a null default or a cycle.
      return new ImmutableMockProblem1DModelBenchmark(this);
    }

    private boolean numSamplesIsSet() {
      return (optBits & OPT_BIT_NUM_SAMPLES) != 0;
    }

    private boolean noiseStdDevIsSet() {
      return (optBits & OPT_BIT_NOISE_STD_DEV) != 0;
    }
  }
}
