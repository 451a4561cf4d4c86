package com.landetia.ltg.common.calc.grid.dimensions.util;

import com.landetia.ltg.common.calc.geometry.grid.UniformSampledInterval;
import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.calc.grid.dimensions.GridDimension;
import com.landetia.ltg.common.calc.util.Tuple;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.LocationRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link LocationCaptureGridDimensions}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableLocationCaptureGridDimensions.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableLocationCaptureGridDimensions<T extends LocationRecord>
    implements LocationCaptureGridDimensions<T> {
  private final Tuple<Integer, UniformSampledInterval> latitudeIndexAndUniformInterval;
  private final Tuple<Integer, UniformSampledInterval> longitudeIndexAndUniformInterval;
  private final Distance radius;
  private final Function<T, Double> lowerLatitudeBoundFunction;
  private final Function<T, Double> upperLatitudeBoundFunction;
  private final Function<T, Double> lowerLongitudeBoundFunction;
  private final Function<T, Double> upperLongitudeBoundFunction;
  private final GridDimension<T> latitudeGridDimension;
  private final GridDimension<T> longitudeGridDimension;
  private final Function<Voxel, GeoCoordinate> locationFromVoxelFunction;

  /**
   * Required values are assigned first because the derived defaults below may read them through
   * the getters. Each derived value is then computed once through the shim and stored. Clearing
   * the shim last switches the getters to read the stored fields.
   */
  private ImmutableLocationCaptureGridDimensions(
      Tuple<Integer, UniformSampledInterval> latitudeIndexAndUniformInterval,
      Tuple<Integer, UniformSampledInterval> longitudeIndexAndUniformInterval,
      Distance radius) {
    this.latitudeIndexAndUniformInterval = latitudeIndexAndUniformInterval;
    this.longitudeIndexAndUniformInterval = longitudeIndexAndUniformInterval;
    this.radius = radius;
    // Assignment order here does not limit dependencies between derived values: the shim computes
    // any value on demand when another derived default asks for it.
    this.lowerLatitudeBoundFunction = initShim.getLowerLatitudeBoundFunction();
    this.upperLatitudeBoundFunction = initShim.getUpperLatitudeBoundFunction();
    this.lowerLongitudeBoundFunction = initShim.getLowerLongitudeBoundFunction();
    this.upperLongitudeBoundFunction = initShim.getUpperLongitudeBoundFunction();
    this.latitudeGridDimension = initShim.getLatitudeGridDimension();
    this.longitudeGridDimension = initShim.getLongitudeGridDimension();
    this.locationFromVoxelFunction = initShim.getLocationFromVoxelFunction();
    // After this point every getter reads a final field. The shim and its stage bookkeeping are
    // dropped.
    this.initShim = null;
  }

  /**
   * Per-attribute build stages. A getter that finds its attribute still INITIALIZING has been
   * re-entered, which means the derived defaults depend on each other in a cycle.
   */
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  /**
   * Non-null only while the constructor runs. The getters test it to decide between computing on
   * demand and reading the field.
   */
  private transient volatile InitShim initShim = new InitShim();

  /**
   * Computes each derived attribute at most once during construction and detects dependency
   * cycles. A null result is rejected with a NullPointerException naming the attribute.
   */
  private final class InitShim {
    private Function<T, Double> lowerLatitudeBoundFunction;
    private int lowerLatitudeBoundFunctionBuildStage = STAGE_UNINITIALIZED;
    Function<T, Double> getLowerLatitudeBoundFunction() {
      if (lowerLatitudeBoundFunctionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (lowerLatitudeBoundFunctionBuildStage == STAGE_UNINITIALIZED) {
        lowerLatitudeBoundFunctionBuildStage = STAGE_INITIALIZING;
        // The stage is set to INITIALIZING before the call, so a cycle back to this attribute
        // throws instead of recursing without end.
        this.lowerLatitudeBoundFunction = Objects.requireNonNull(ImmutableLocationCaptureGridDimensions.this.getLowerLatitudeBoundFunctionInitialize(), "lowerLatitudeBoundFunction");
        lowerLatitudeBoundFunctionBuildStage = STAGE_INITIALIZED;
      }
      return this.lowerLatitudeBoundFunction;
    }

    private Function<T, Double> upperLatitudeBoundFunction;
    private int upperLatitudeBoundFunctionBuildStage = STAGE_UNINITIALIZED;
    Function<T, Double> getUpperLatitudeBoundFunction() {
      if (upperLatitudeBoundFunctionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (upperLatitudeBoundFunctionBuildStage == STAGE_UNINITIALIZED) {
        upperLatitudeBoundFunctionBuildStage = STAGE_INITIALIZING;
        this.upperLatitudeBoundFunction = Objects.requireNonNull(ImmutableLocationCaptureGridDimensions.this.getUpperLatitudeBoundFunctionInitialize(), "upperLatitudeBoundFunction");
        upperLatitudeBoundFunctionBuildStage = STAGE_INITIALIZED;
      }
      return this.upperLatitudeBoundFunction;
    }

    private Function<T, Double> lowerLongitudeBoundFunction;
    private int lowerLongitudeBoundFunctionBuildStage = STAGE_UNINITIALIZED;
    Function<T, Double> getLowerLongitudeBoundFunction() {
      if (lowerLongitudeBoundFunctionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (lowerLongitudeBoundFunctionBuildStage == STAGE_UNINITIALIZED) {
        lowerLongitudeBoundFunctionBuildStage = STAGE_INITIALIZING;
        this.lowerLongitudeBoundFunction = Objects.requireNonNull(ImmutableLocationCaptureGridDimensions.this.getLowerLongitudeBoundFunctionInitialize(), "lowerLongitudeBoundFunction");
        lowerLongitudeBoundFunctionBuildStage = STAGE_INITIALIZED;
      }
      return this.lowerLongitudeBoundFunction;
    }

    private Function<T, Double> upperLongitudeBoundFunction;
    private int upperLongitudeBoundFunctionBuildStage = STAGE_UNINITIALIZED;
    Function<T, Double> getUpperLongitudeBoundFunction() {
      if (upperLongitudeBoundFunctionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (upperLongitudeBoundFunctionBuildStage == STAGE_UNINITIALIZED) {
        upperLongitudeBoundFunctionBuildStage = STAGE_INITIALIZING;
        this.upperLongitudeBoundFunction = Objects.requireNonNull(ImmutableLocationCaptureGridDimensions.this.getUpperLongitudeBoundFunctionInitialize(), "upperLongitudeBoundFunction");
        upperLongitudeBoundFunctionBuildStage = STAGE_INITIALIZED;
      }
      return this.upperLongitudeBoundFunction;
    }

    private GridDimension<T> latitudeGridDimension;
    private int latitudeGridDimensionBuildStage = STAGE_UNINITIALIZED;
    GridDimension<T> getLatitudeGridDimension() {
      if (latitudeGridDimensionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (latitudeGridDimensionBuildStage == STAGE_UNINITIALIZED) {
        latitudeGridDimensionBuildStage = STAGE_INITIALIZING;
        this.latitudeGridDimension = Objects.requireNonNull(ImmutableLocationCaptureGridDimensions.this.getLatitudeGridDimensionInitialize(), "latitudeGridDimension");
        latitudeGridDimensionBuildStage = STAGE_INITIALIZED;
      }
      return this.latitudeGridDimension;
    }

    private GridDimension<T> longitudeGridDimension;
    private int longitudeGridDimensionBuildStage = STAGE_UNINITIALIZED;
    GridDimension<T> getLongitudeGridDimension() {
      if (longitudeGridDimensionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (longitudeGridDimensionBuildStage == STAGE_UNINITIALIZED) {
        longitudeGridDimensionBuildStage = STAGE_INITIALIZING;
        this.longitudeGridDimension = Objects.requireNonNull(ImmutableLocationCaptureGridDimensions.this.getLongitudeGridDimensionInitialize(), "longitudeGridDimension");
        longitudeGridDimensionBuildStage = STAGE_INITIALIZED;
      }
      return this.longitudeGridDimension;
    }

    private Function<Voxel, GeoCoordinate> locationFromVoxelFunction;
    private int locationFromVoxelFunctionBuildStage = STAGE_UNINITIALIZED;
    Function<Voxel, GeoCoordinate> getLocationFromVoxelFunction() {
      if (locationFromVoxelFunctionBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (locationFromVoxelFunctionBuildStage == STAGE_UNINITIALIZED) {
        locationFromVoxelFunctionBuildStage = STAGE_INITIALIZING;
        this.locationFromVoxelFunction = Objects.requireNonNull(ImmutableLocationCaptureGridDimensions.this.getLocationFromVoxelFunctionInitialize(), "locationFromVoxelFunction");
        locationFromVoxelFunctionBuildStage = STAGE_INITIALIZED;
      }
      return this.locationFromVoxelFunction;
    }

    /**
     * Lists every attribute that is currently mid-initialization. Those are the members of the
     * cycle being reported.
     */
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (lowerLatitudeBoundFunctionBuildStage == STAGE_INITIALIZING) attributes.add("lowerLatitudeBoundFunction");
      if (upperLatitudeBoundFunctionBuildStage == STAGE_INITIALIZING) attributes.add("upperLatitudeBoundFunction");
      if (lowerLongitudeBoundFunctionBuildStage == STAGE_INITIALIZING) attributes.add("lowerLongitudeBoundFunction");
      if (upperLongitudeBoundFunctionBuildStage == STAGE_INITIALIZING) attributes.add("upperLongitudeBoundFunction");
      if (latitudeGridDimensionBuildStage == STAGE_INITIALIZING) attributes.add("latitudeGridDimension");
      if (longitudeGridDimensionBuildStage == STAGE_INITIALIZING) attributes.add("longitudeGridDimension");
      if (locationFromVoxelFunctionBuildStage == STAGE_INITIALIZING) attributes.add("locationFromVoxelFunction");
      return "Cannot build LocationCaptureGridDimensions, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * Calls the interface default directly. Calling this class's getter instead would route back
   * through the shim and be reported as a cycle.
   */
  private Function<T, Double> getLowerLatitudeBoundFunctionInitialize() {
    return LocationCaptureGridDimensions.super.getLowerLatitudeBoundFunction();
  }

  private Function<T, Double> getUpperLatitudeBoundFunctionInitialize() {
    return LocationCaptureGridDimensions.super.getUpperLatitudeBoundFunction();
  }

  private Function<T, Double> getLowerLongitudeBoundFunctionInitialize() {
    return LocationCaptureGridDimensions.super.getLowerLongitudeBoundFunction();
  }

  private Function<T, Double> getUpperLongitudeBoundFunctionInitialize() {
    return LocationCaptureGridDimensions.super.getUpperLongitudeBoundFunction();
  }

  private GridDimension<T> getLatitudeGridDimensionInitialize() {
    return LocationCaptureGridDimensions.super.getLatitudeGridDimension();
  }

  private GridDimension<T> getLongitudeGridDimensionInitialize() {
    return LocationCaptureGridDimensions.super.getLongitudeGridDimension();
  }

  private Function<Voxel, GeoCoordinate> getLocationFromVoxelFunctionInitialize() {
    return LocationCaptureGridDimensions.super.getLocationFromVoxelFunction();
  }

  /**
   * @return The value of the {@code latitudeIndexAndUniformInterval} attribute
   */
  @Override
  public Tuple<Integer, UniformSampledInterval> getLatitudeIndexAndUniformInterval() {
    return latitudeIndexAndUniformInterval;
  }

  /**
   * @return The value of the {@code longitudeIndexAndUniformInterval} attribute
   */
  @Override
  public Tuple<Integer, UniformSampledInterval> getLongitudeIndexAndUniformInterval() {
    return longitudeIndexAndUniformInterval;
  }

  /**
   * @return The value of the {@code radius} attribute
   */
  @Override
  public Distance getRadius() {
    return radius;
  }

  /**
   * @return The value of the {@code lowerLatitudeBoundFunction} attribute
   */
  @Override
  public Function<T, Double> getLowerLatitudeBoundFunction() {
    // The shim is read into a local once, so the null test and the use see the same reference.
    // While construction is running, the value is computed on demand; afterwards the stored field
    // is returned.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getLowerLatitudeBoundFunction()
        : this.lowerLatitudeBoundFunction;
  }

  /**
   * @return The value of the {@code upperLatitudeBoundFunction} attribute
   */
  @Override
  public Function<T, Double> getUpperLatitudeBoundFunction() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getUpperLatitudeBoundFunction()
        : this.upperLatitudeBoundFunction;
  }

  /**
   * @return The value of the {@code lowerLongitudeBoundFunction} attribute
   */
  @Override
  public Function<T, Double> getLowerLongitudeBoundFunction() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getLowerLongitudeBoundFunction()
        : this.lowerLongitudeBoundFunction;
  }

  /**
   * @return The value of the {@code upperLongitudeBoundFunction} attribute
   */
  @Override
  public Function<T, Double> getUpperLongitudeBoundFunction() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getUpperLongitudeBoundFunction()
        : this.upperLongitudeBoundFunction;
  }

  /**
   * @return The value of the {@code latitudeGridDimension} attribute
   */
  @Override
  public GridDimension<T> getLatitudeGridDimension() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getLatitudeGridDimension()
        : this.latitudeGridDimension;
  }

  /**
   * @return The value of the {@code longitudeGridDimension} attribute
   */
  @Override
  public GridDimension<T> getLongitudeGridDimension() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getLongitudeGridDimension()
        : this.longitudeGridDimension;
  }

  /**
   * @return The value of the {@code locationFromVoxelFunction} attribute
   */
  @Override
  public Function<Voxel, GeoCoordinate> getLocationFromVoxelFunction() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getLocationFromVoxelFunction()
        : this.locationFromVoxelFunction;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LocationCaptureGridDimensions#getLatitudeIndexAndUniformInterval() latitudeIndexAndUniformInterval} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for latitudeIndexAndUniformInterval
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLocationCaptureGridDimensions<T> withLatitudeIndexAndUniformInterval(Tuple<Integer, UniformSampledInterval> value) {
    // Only reference identity short-circuits. An equal but distinct value still produces a new
    // instance. A null argument never matches the non-null field, so it always reaches the null
    // check and throws.
    if (this.latitudeIndexAndUniformInterval == value) return this;
    Tuple<Integer, UniformSampledInterval> newValue = Objects.requireNonNull(value, "latitudeIndexAndUniformInterval");
    // The new instance recomputes all derived attributes from the three required values.
    return new ImmutableLocationCaptureGridDimensions<>(newValue, this.longitudeIndexAndUniformInterval, this.radius);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LocationCaptureGridDimensions#getLongitudeIndexAndUniformInterval() longitudeIndexAndUniformInterval} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for longitudeIndexAndUniformInterval
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLocationCaptureGridDimensions<T> withLongitudeIndexAndUniformInterval(Tuple<Integer, UniformSampledInterval> value) {
    if (this.longitudeIndexAndUniformInterval == value) return this;
    Tuple<Integer, UniformSampledInterval> newValue = Objects.requireNonNull(value, "longitudeIndexAndUniformInterval");
    return new ImmutableLocationCaptureGridDimensions<>(this.latitudeIndexAndUniformInterval, newValue, this.radius);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LocationCaptureGridDimensions#getRadius() radius} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for radius
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLocationCaptureGridDimensions<T> withRadius(Distance value) {
    if (this.radius == value) return this;
    Distance newValue = Objects.requireNonNull(value, "radius");
    return new ImmutableLocationCaptureGridDimensions<>(this.latitudeIndexAndUniformInterval, this.longitudeIndexAndUniformInterval, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLocationCaptureGridDimensions} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // The generic argument is not checked. Instances with equal attribute values are equal
    // whatever their T.
    return another instanceof ImmutableLocationCaptureGridDimensions
        && equalTo((ImmutableLocationCaptureGridDimensions<?>) another);
  }

  /**
   * The derived function attributes take part too, so equality also depends on how those Function
   * objects define equals.
   */
  private boolean equalTo(ImmutableLocationCaptureGridDimensions<?> another) {
    return latitudeIndexAndUniformInterval.equals(another.latitudeIndexAndUniformInterval)
        && longitudeIndexAndUniformInterval.equals(another.longitudeIndexAndUniformInterval)
        && radius.equals(another.radius)
        && lowerLatitudeBoundFunction.equals(another.lowerLatitudeBoundFunction)
        && upperLatitudeBoundFunction.equals(another.upperLatitudeBoundFunction)
        && lowerLongitudeBoundFunction.equals(another.lowerLongitudeBoundFunction)
        && upperLongitudeBoundFunction.equals(another.upperLongitudeBoundFunction)
        && latitudeGridDimension.equals(another.latitudeGridDimension)
        && longitudeGridDimension.equals(another.longitudeGridDimension)
        && locationFromVoxelFunction.equals(another.locationFromVoxelFunction);
  }

  /**
   * Computes a hash code from attributes: {@code latitudeIndexAndUniformInterval}, {@code longitudeIndexAndUniformInterval}, {@code radius}, {@code lowerLatitudeBoundFunction}, {@code upperLatitudeBoundFunction}, {@code lowerLongitudeBoundFunction}, {@code upperLongitudeBoundFunction}, {@code latitudeGridDimension}, {@code longitudeGridDimension}, {@code locationFromVoxelFunction}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + attributeHash, and int overflow wraps silently. For example,
    // the first step gives 5381 * 33 = 177573 plus the first attribute's hash.
    int h = 5381;
    h += (h << 5) + latitudeIndexAndUniformInterval.hashCode();
    h += (h << 5) + longitudeIndexAndUniformInterval.hashCode();
    h += (h << 5) + radius.hashCode();
    h += (h << 5) + lowerLatitudeBoundFunction.hashCode();
    h += (h << 5) + upperLatitudeBoundFunction.hashCode();
    h += (h << 5) + lowerLongitudeBoundFunction.hashCode();
    h += (h << 5) + upperLongitudeBoundFunction.hashCode();
    h += (h << 5) + latitudeGridDimension.hashCode();
    h += (h << 5) + longitudeGridDimension.hashCode();
    h += (h << 5) + locationFromVoxelFunction.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code LocationCaptureGridDimensions} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "LocationCaptureGridDimensions{"
        + "latitudeIndexAndUniformInterval=" + latitudeIndexAndUniformInterval
        + ", longitudeIndexAndUniformInterval=" + longitudeIndexAndUniformInterval
        + ", radius=" + radius
        + ", lowerLatitudeBoundFunction=" + lowerLatitudeBoundFunction
        + ", upperLatitudeBoundFunction=" + upperLatitudeBoundFunction
        + ", lowerLongitudeBoundFunction=" + lowerLongitudeBoundFunction
        + ", upperLongitudeBoundFunction=" + upperLongitudeBoundFunction
        + ", latitudeGridDimension=" + latitudeGridDimension
        + ", longitudeGridDimension=" + longitudeGridDimension
        + ", locationFromVoxelFunction=" + locationFromVoxelFunction
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link LocationCaptureGridDimensions} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param <T> generic parameter T
   * @param instance The instance to copy
   * @return A copied immutable LocationCaptureGridDimensions instance
   */
  public static <T extends LocationRecord> ImmutableLocationCaptureGridDimensions<T> copyOf(LocationCaptureGridDimensions<T> instance) {
    // Existing immutable instances are returned as they are, without a copy. The cast is unchecked
    // but relies on the declared parameter type.
    if (instance instanceof ImmutableLocationCaptureGridDimensions<?>) {
      return (ImmutableLocationCaptureGridDimensions<T>) instance;
    }
    // Only the three required attributes are copied. The derived attributes are recomputed by the
    // new instance, not taken from the source.
    return ImmutableLocationCaptureGridDimensions.<T>builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLocationCaptureGridDimensions ImmutableLocationCaptureGridDimensions}.
   * <pre>
   * ImmutableLocationCaptureGridDimensions.&lt;T&gt;builder()
   *    .latitudeIndexAndUniformInterval(com.landetia.ltg.common.calc.util.Tuple&lt;java.lang.Integer, com.landetia.ltg.common.calc.geometry.grid.UniformSampledInterval&gt;) // required {@link LocationCaptureGridDimensions#getLatitudeIndexAndUniformInterval() latitudeIndexAndUniformInterval}
   *    .longitudeIndexAndUniformInterval(com.landetia.ltg.common.calc.util.Tuple&lt;java.lang.Integer, com.landetia.ltg.common.calc.geometry.grid.UniformSampledInterval&gt;) // required {@link LocationCaptureGridDimensions#getLongitudeIndexAndUniformInterval() longitudeIndexAndUniformInterval}
   *    .radius(com.landetia.ltg.common.dto.units.Distance) // required {@link LocationCaptureGridDimensions#getRadius() radius}
   *    .build();
   * </pre>
   * @param <T> generic parameter T
   * @return A new ImmutableLocationCaptureGridDimensions builder
   */
  public static <T extends LocationRecord> ImmutableLocationCaptureGridDimensions.Builder<T> builder() {
    return new ImmutableLocationCaptureGridDimensions.Builder<>();
  }

  /**
   * Builds instances of type {@link ImmutableLocationCaptureGridDimensions ImmutableLocationCaptureGridDimensions}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   * @param <T> generic parameter T
   */
  @NotThreadSafe
  public static final class Builder<T extends LocationRecord> {
    private static final long INIT_BIT_LATITUDE_INDEX_AND_UNIFORM_INTERVAL = 0x1L;
    private static final long INIT_BIT_LONGITUDE_INDEX_AND_UNIFORM_INTERVAL = 0x2L;
    private static final long INIT_BIT_RADIUS = 0x4L;
    /**
     * All three required bits start set (0x7 = 0x1 | 0x2 | 0x4). Each setter clears its own bit,
     * and build() demands zero. Setting a value again is allowed and simply replaces it.
     */
    private long initBits = 0x7L;

    private @Nullable Tuple<Integer, UniformSampledInterval> latitudeIndexAndUniformInterval;
    private @Nullable Tuple<Integer, UniformSampledInterval> longitudeIndexAndUniformInterval;
    private @Nullable Distance radius;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code LocationCaptureGridDimensions} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> from(LocationCaptureGridDimensions<T> instance) {
      // Only the required attributes are read from the source. Its derived values are ignored.
      Objects.requireNonNull(instance, "instance");
      latitudeIndexAndUniformInterval(instance.getLatitudeIndexAndUniformInterval());
      longitudeIndexAndUniformInterval(instance.getLongitudeIndexAndUniformInterval());
      radius(instance.getRadius());
      return this;
    }

    /**
     * Initializes the value for the {@link LocationCaptureGridDimensions#getLatitudeIndexAndUniformInterval() latitudeIndexAndUniformInterval} attribute.
     * @param latitudeIndexAndUniformInterval The value for latitudeIndexAndUniformInterval 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> latitudeIndexAndUniformInterval(Tuple<Integer, UniformSampledInterval> latitudeIndexAndUniformInterval) {
      // A null value throws here and leaves the bit set, so the builder stays incomplete.
      this.latitudeIndexAndUniformInterval = Objects.requireNonNull(latitudeIndexAndUniformInterval, "latitudeIndexAndUniformInterval");
      initBits &= ~INIT_BIT_LATITUDE_INDEX_AND_UNIFORM_INTERVAL;
      return this;
    }

    /**
     * Initializes the value for the {@link LocationCaptureGridDimensions#getLongitudeIndexAndUniformInterval() longitudeIndexAndUniformInterval} attribute.
     * @param longitudeIndexAndUniformInterval The value for longitudeIndexAndUniformInterval 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> longitudeIndexAndUniformInterval(Tuple<Integer, UniformSampledInterval> longitudeIndexAndUniformInterval) {
      this.longitudeIndexAndUniformInterval = Objects.requireNonNull(longitudeIndexAndUniformInterval, "longitudeIndexAndUniformInterval");
      initBits &= ~INIT_BIT_LONGITUDE_INDEX_AND_UNIFORM_INTERVAL;
      return this;
    }

    /**
     * Initializes the value for the {@link LocationCaptureGridDimensions#getRadius() radius} attribute.
     * @param radius The value for radius 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> radius(Distance radius) {
      this.radius = Objects.requireNonNull(radius, "radius");
      initBits &= ~INIT_BIT_RADIUS;
      return this;
    }

    /**
     * Builds a new {@link ImmutableLocationCaptureGridDimensions ImmutableLocationCaptureGridDimensions}.
     * @return An immutable instance of LocationCaptureGridDimensions
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableLocationCaptureGridDimensions<T> build() {
      // Any bit still set names an attribute that was never given a value.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableLocationCaptureGridDimensions<>(
          latitudeIndexAndUniformInterval,
          longitudeIndexAndUniformInterval,
          radius);
    }

    /**
     * Names the missing attributes, always in the same fixed order.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_LATITUDE_INDEX_AND_UNIFORM_INTERVAL) != 0) attributes.add("latitudeIndexAndUniformInterval");
      if ((initBits & INIT_BIT_LONGITUDE_INDEX_AND_UNIFORM_INTERVAL) != 0) attributes.add("longitudeIndexAndUniformInterval");
      if ((initBits & INIT_BIT_RADIUS) != 0) attributes.add("radius");
      return "Cannot build LocationCaptureGridDimensions, some of required attributes are not set " + attributes;
    }
  }
}
