package com.landetia.ltg.common.calc.linalg.model.realnd;

import com.landetia.ltg.common.calc.geometry.point.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link MockProblemNDModelBenchmark}.
 * <p>
 * The attributes of this class are documented in {@link MockProblemNDModelBenchmark}; please refer to its documentation for an explanation of their semantics or behaviour.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableMockProblemNDModelBenchmark.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableMockProblemNDModelBenchmark
    implements MockProblemNDModelBenchmark {
  // targetFunction and basisFunctionCollection must be supplied; the other three fall back to the
  // interface defaults when not set.
  private final ToDoubleFunction<Point> targetFunction;
  private final BasisFunctionCollectionND basisFunctionCollection;
  private final int numSamples;
  private final Random random;
  private final double noiseStdDev;

  // Explicitly set optional values are stored in the shim first. Unset ones are computed lazily
  // through the interface defaults. A default that reads another attribute goes through the shim,
  // so it sees the explicit value or that attribute's own default, in whatever order they are
  // requested.
  private ImmutableMockProblemNDModelBenchmark(Builder builder) {
    this.targetFunction = builder.targetFunction;
    this.basisFunctionCollection = builder.basisFunctionCollection;
    if (builder.numSamplesIsSet()) {
      initShim.numSamples(builder.numSamples);
    }
    // random has no optBits flag; a non-null builder field is what marks it as set.
    if (builder.random != null) {
      initShim.random(builder.random);
    }
    if (builder.noiseStdDevIsSet()) {
      initShim.noiseStdDev(builder.noiseStdDev);
    }
    this.numSamples = initShim.getNumSamples();
    this.random = initShim.getRandom();
    this.noiseStdDev = initShim.getNoiseStdDev();
    // Once the shim is cleared, the accessors read the final fields directly.
    this.initShim = null;
  }

  // Used by the with* methods: all values are already resolved, so no defaults run and no shim is
  // needed.
  private ImmutableMockProblemNDModelBenchmark(
      ToDoubleFunction<Point> targetFunction,
      BasisFunctionCollectionND basisFunctionCollection,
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

  // INITIALIZING marks an attribute whose default is currently being computed, which is how a
  // cycle between defaults is detected.
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  // The field initializer runs before either constructor body, so the shim exists while the
  // builder constructor resolves defaults. transient keeps it out of serialized form.
  private transient volatile InitShim initShim = new InitShim();

  private final class InitShim {
    private int numSamples;
    private int numSamplesBuildStage = STAGE_UNINITIALIZED;

    int getNumSamples() {
      // Re-entering while this same attribute is still being computed means defaults depend on
      // each other in a loop; it fails here instead of recursing without end.
      if (numSamplesBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (numSamplesBuildStage == STAGE_UNINITIALIZED) {
        numSamplesBuildStage = STAGE_INITIALIZING;
        this.numSamples = ImmutableMockProblemNDModelBenchmark.this.getNumSamplesInitialize();
        numSamplesBuildStage = STAGE_INITIALIZED;
      }
      return this.numSamples;
    }

    /**
     * An explicit value marks the attribute as initialized, so its default never runs.
     */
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
        // A default Random of null is rejected here with the attribute name.
        this.random = Objects.requireNonNull(ImmutableMockProblemNDModelBenchmark.this.getRandomInitialize(), "random");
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
        this.noiseStdDev = ImmutableMockProblemNDModelBenchmark.this.getNoiseStdDevInitialize();
        noiseStdDevBuildStage = STAGE_INITIALIZED;
      }
      return this.noiseStdDev;
    }

    void noiseStdDev(double noiseStdDev) {
      this.noiseStdDev = noiseStdDev;
      noiseStdDevBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (numSamplesBuildStage == STAGE_INITIALIZING) attributes.add("numSamples");
      if (randomBuildStage == STAGE_INITIALIZING) attributes.add("random");
      if (noiseStdDevBuildStage == STAGE_INITIALIZING) attributes.add("noiseStdDev");
      // Lists every attribute still in the INITIALIZING stage, i.e. the members of the cycle.
      return "Cannot build MockProblemNDModelBenchmark, attribute initializers form cycle" + attributes;
    }
  }

  // The super call runs the interface's default body, bypassing this class's override, which would
  // otherwise route back into the shim.
  private int getNumSamplesInitialize() {
    return MockProblemNDModelBenchmark.super.getNumSamples();
  }

  private Random getRandomInitialize() {
    return MockProblemNDModelBenchmark.super.getRandom();
  }

  private double getNoiseStdDevInitialize() {
    return MockProblemNDModelBenchmark.super.getNoiseStdDev();
  }

  /**
   * @return The value of the {@code targetFunction} attribute
   */
  @Override
  public ToDoubleFunction<Point> targetFunction() {
    return targetFunction;
  }

  /**
   * @return The value of the {@code basisFunctionCollection} attribute
   */
  @Override
  public BasisFunctionCollectionND getBasisFunctionCollection() {
    return basisFunctionCollection;
  }

  /**
   * @return The value of the {@code numSamples} attribute
   */
  @Override
  public int getNumSamples() {
    // The volatile field is read once, so the null check and the use below see the same value.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getNumSamples()
        : this.numSamples;
  }

  /**
   * @return The value of the {@code random} attribute
   */
  @Override
  public Random getRandom() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getRandom()
        : this.random;
  }

  /**
   * @return The value of the {@code noiseStdDev} attribute
   */
  @Override
  public double getNoiseStdDev() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getNoiseStdDev()
        : this.noiseStdDev;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MockProblemNDModelBenchmark#targetFunction() targetFunction} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for targetFunction
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMockProblemNDModelBenchmark withTargetFunction(ToDoubleFunction<Point> value) {
    // Identity check only: an equal but distinct value still produces a copy. Null is rejected
    // only after this check.
    if (this.targetFunction == value) return this;
    ToDoubleFunction<Point> newValue = Objects.requireNonNull(value, "targetFunction");
    return new ImmutableMockProblemNDModelBenchmark(
        newValue,
        this.basisFunctionCollection,
        this.numSamples,
        this.random,
        this.noiseStdDev);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MockProblemND#getBasisFunctionCollection() basisFunctionCollection} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for basisFunctionCollection
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMockProblemNDModelBenchmark withBasisFunctionCollection(BasisFunctionCollectionND value) {
    if (this.basisFunctionCollection == value) return this;
    BasisFunctionCollectionND newValue = Objects.requireNonNull(value, "basisFunctionCollection");
    return new ImmutableMockProblemNDModelBenchmark(
        this.targetFunction,
        newValue,
        this.numSamples,
        this.random,
        this.noiseStdDev);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MockProblemND#getNumSamples() numSamples} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for numSamples
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMockProblemNDModelBenchmark withNumSamples(int value) {
    // Compared by value; the same count returns this instance unchanged.
    if (this.numSamples == value) return this;
    return new ImmutableMockProblemNDModelBenchmark(
        this.targetFunction,
        this.basisFunctionCollection,
        value,
        this.random,
        this.noiseStdDev);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MockProblemND#getRandom() random} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for random
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMockProblemNDModelBenchmark withRandom(Random value) {
    if (this.random == value) return this;
    Random newValue = Objects.requireNonNull(value, "random");
    return new ImmutableMockProblemNDModelBenchmark(
        this.targetFunction,
        this.basisFunctionCollection,
        this.numSamples,
        newValue,
        this.noiseStdDev);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MockProblemND#getNoiseStdDev() noiseStdDev} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for noiseStdDev
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMockProblemNDModelBenchmark withNoiseStdDev(double value) {
    // Compares bit patterns, so NaN matches NaN while 0.0 and -0.0 count as different and produce
    // a copy.
    if (Double.doubleToLongBits(this.noiseStdDev) == Double.doubleToLongBits(value)) return this;
    return new ImmutableMockProblemNDModelBenchmark(
        this.targetFunction,
        this.basisFunctionCollection,
        this.numSamples,
        this.random,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableMockProblemNDModelBenchmark} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableMockProblemNDModelBenchmark
        && equalTo((ImmutableMockProblemNDModelBenchmark) another);
  }

  private boolean equalTo(ImmutableMockProblemNDModelBenchmark another) {
    // java.util.Random inherits identity equals, so two instances are equal only if they share the
    // same Random object and equal targetFunction objects.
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
    // Each step computes h = 33 * h + value, starting from 5381; the int arithmetic may wrap.
    int h = 5381;
    h += (h << 5) + targetFunction.hashCode();
    h += (h << 5) + basisFunctionCollection.hashCode();
    h += (h << 5) + numSamples;
    h += (h << 5) + random.hashCode();
    // Double.hashCode hashes the same bit pattern that equalTo compares, keeping hashCode
    // consistent with equals.
    h += (h << 5) + Double.hashCode(noiseStdDev);
    return h;
  }

  /**
   * Prints the immutable value {@code MockProblemNDModelBenchmark} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "MockProblemNDModelBenchmark{"
        + "targetFunction=" + targetFunction
        + ", basisFunctionCollection=" + basisFunctionCollection
        + ", numSamples=" + numSamples
        + ", random=" + random
        + ", noiseStdDev=" + noiseStdDev
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link MockProblemNDModelBenchmark} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable MockProblemNDModelBenchmark instance
   */
  public static ImmutableMockProblemNDModelBenchmark copyOf(MockProblemNDModelBenchmark instance) {
    // An existing immutable instance is returned as is, with no copy made.
    if (instance instanceof ImmutableMockProblemNDModelBenchmark) {
      return (ImmutableMockProblemNDModelBenchmark) instance;
    }
    return ImmutableMockProblemNDModelBenchmark.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableMockProblemNDModelBenchmark ImmutableMockProblemNDModelBenchmark}.
   * <pre>
   * ImmutableMockProblemNDModelBenchmark.builder()
   *    .targetFunction(ToDoubleFunction&amp;lt;com.landetia.ltg.common.calc.geometry.point.Point&amp;gt;) // required {@link MockProblemNDModelBenchmark#targetFunction() targetFunction}
   *    .basisFunctionCollection(com.landetia.ltg.common.calc.linalg.model.realnd.BasisFunctionCollectionND) // required {@link MockProblemND#getBasisFunctionCollection() basisFunctionCollection}
   *    .numSamples(int) // optional {@link MockProblemND#getNumSamples() numSamples}
   *    .random(java.util.Random) // optional {@link MockProblemND#getRandom() random}
   *    .noiseStdDev(double) // optional {@link MockProblemND#getNoiseStdDev() noiseStdDev}
   *    .build();
   * </pre>
   * @return A new ImmutableMockProblemNDModelBenchmark builder
   */
  public static ImmutableMockProblemNDModelBenchmark.Builder builder() {
    return new ImmutableMockProblemNDModelBenchmark.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableMockProblemNDModelBenchmark ImmutableMockProblemNDModelBenchmark}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_TARGET_FUNCTION = 0x1L;
    private static final long INIT_BIT_BASIS_FUNCTION_COLLECTION = 0x2L;
    private static final long OPT_BIT_NUM_SAMPLES = 0x1L;
    private static final long OPT_BIT_NOISE_STD_DEV = 0x2L;
    /**
     * Both required bits start set (0x1 | 0x2 = 0x3). Each required setter clears its bit, and
     * build fails while any bit remains.
     */
    private long initBits = 0x3L;
    /**
     * Records which primitive optionals were set explicitly, because 0 is also a valid value and
     * cannot mark "unset".
     */
    private long optBits;

    private @Nullable ToDoubleFunction<Point> targetFunction;
    private @Nullable BasisFunctionCollectionND basisFunctionCollection;
    private int numSamples;
    private @Nullable Random random;
    private double noiseStdDev;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code MockProblemNDModelBenchmark} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(MockProblemNDModelBenchmark instance) {
      Objects.requireNonNull(instance, "instance");
      // Both overloads delegate to one routine, so an instance implementing both interfaces is
      // read once per attribute.
      from((Object) instance);
      return this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code MockProblemND} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(MockProblemND instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    private void from(Object object) {
      if (object instanceof MockProblemNDModelBenchmark) {
        MockProblemNDModelBenchmark instance = (MockProblemNDModelBenchmark) object;
        targetFunction(instance.targetFunction());
      }
      if (object instanceof MockProblemND) {
        MockProblemND instance = (MockProblemND) object;
        // Copies resolved values as explicit settings, so building from an instance reuses its
        // Random and other values instead of rerunning the defaults.
        random(instance.getRandom());
        noiseStdDev(instance.getNoiseStdDev());
        basisFunctionCollection(instance.getBasisFunctionCollection());
        numSamples(instance.getNumSamples());
      }
    }

    /**
     * Initializes the value for the {@link MockProblemNDModelBenchmark#targetFunction() targetFunction} attribute.
     * @param targetFunction The value for targetFunction 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder targetFunction(ToDoubleFunction<Point> targetFunction) {
      this.targetFunction = Objects.requireNonNull(targetFunction, "targetFunction");
      initBits &= ~INIT_BIT_TARGET_FUNCTION;
      return this;
    }

    /**
     * Initializes the value for the {@link MockProblemND#getBasisFunctionCollection() basisFunctionCollection} attribute.
     * @param basisFunctionCollection The value for basisFunctionCollection 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder basisFunctionCollection(BasisFunctionCollectionND basisFunctionCollection) {
      this.basisFunctionCollection = Objects.requireNonNull(basisFunctionCollection, "basisFunctionCollection");
      initBits &= ~INIT_BIT_BASIS_FUNCTION_COLLECTION;
      return this;
    }

    /**
     * Initializes the value for the {@link MockProblemND#getNumSamples() numSamples} attribute.
     * @param numSamples The value for numSamples 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder numSamples(int numSamples) {
      // No range check is applied; zero or negative counts are stored as given.
      this.numSamples = numSamples;
      optBits |= OPT_BIT_NUM_SAMPLES;
      return this;
    }

    /**
     * Initializes the value for the {@link MockProblemND#getRandom() random} attribute.
     * @param random The value for random 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder random(Random random) {
      this.random = Objects.requireNonNull(random, "random");
      return this;
    }

    /**
     * Initializes the value for the {@link MockProblemND#getNoiseStdDev() noiseStdDev} attribute.
     * @param noiseStdDev The value for noiseStdDev 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder noiseStdDev(double noiseStdDev) {
      this.noiseStdDev = noiseStdDev;
      optBits |= OPT_BIT_NOISE_STD_DEV;
      return this;
    }

    /**
     * Builds a new {@link ImmutableMockProblemNDModelBenchmark ImmutableMockProblemNDModelBenchmark}.
     * @return An immutable instance of MockProblemNDModelBenchmark
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableMockProblemNDModelBenchmark build() {
      // The message names every required attribute that is still missing.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableMockProblemNDModelBenchmark(this);
    }

    private boolean numSamplesIsSet() {
      return (optBits & OPT_BIT_NUM_SAMPLES) != 0;
    }

    private boolean noiseStdDevIsSet() {
      return (optBits & OPT_BIT_NOISE_STD_DEV) != 0;
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_TARGET_FUNCTION) != 0) attributes.add("targetFunction");
      if ((initBits & INIT_BIT_BASIS_FUNCTION_COLLECTION) != 0) attributes.add("basisFunctionCollection");
      return "Cannot build MockProblemNDModelBenchmark, some of required attributes are not set " + attributes;
    }
  }
}
