package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.dto.units.Distance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * {@link GeodeticDatum} implementation with additional immutability, equals, hashCode, builder, and toString capabilities.
 * Use the builder to create immutable instances:
 * {@code ImmutableGeodeticDatum.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableGeodeticDatum implements GeodeticDatum {
  private final Distance semiMajorAxis;
  private final double reciprocalOfFlattening;
  private final double flattening;
  private final Distance semiMinorAxis;
  private final double eccentricitySquared;
  private final double bOverASquared;
  private final double oneMinusFlattening;
  private final double asqMBsqOverBsq;
  private final Distance radiusMeanCurvature;
  private final Distance radiusMean;

  /**
   * Only the two inputs are stored as given. Every derived field comes from the GeodeticDatum
   * default methods, which run through the shim while the constructor works. The two inputs must
   * be assigned first, because those defaults may read them through the accessors.
   */
  private ImmutableGeodeticDatum(Distance semiMajorAxis, double reciprocalOfFlattening) {
    this.semiMajorAxis = semiMajorAxis;
    this.reciprocalOfFlattening = reciprocalOfFlattening;
    // Derived values may be requested in any order here. If a default needs another derived value,
    // the accessor sends the request to the shim, which computes it once and caches it.
    this.flattening = initShim.getFlattening();
    this.semiMinorAxis = initShim.getSemiMinorAxis();
    this.eccentricitySquared = initShim.getEccentricitySquared();
    this.bOverASquared = initShim.getBOverASquared();
    this.oneMinusFlattening = initShim.getOneMinusFlattening();
    this.asqMBsqOverBsq = initShim.getAsqMBsqOverBsq();
    this.radiusMeanCurvature = initShim.getRadiusMeanCurvature();
    this.radiusMean = initShim.getRadiusMean();
    // This must stay last. Once the shim is null, every accessor returns the final fields, and the
    // shim with its stage counters can be garbage collected.
    this.initShim = null;
  }

  /**
   * Instance initializers run before the constructor body, so the shim already exists when the
   * first getter is called in the constructor. It is volatile so that accessors read the current
   * reference.
   */
  private transient volatile InitShim initShim = new InitShim();

  /**
   * This tracks each derived attribute in one of three stages. A default method that asks,
   * directly or indirectly, for the attribute it is computing finds that attribute in the
   * initializing stage. It then gets an IllegalStateException instead of recursing until the stack
   * overflows.
   */
  private final class InitShim {
    private static final int STAGE_INITIALIZING = -1;
    private static final int STAGE_UNINITIALIZED = 0;
    private static final int STAGE_INITIALIZED = 1;

    private double flattening;
    private int flatteningBuildStage;

    double getFlattening() {
      // A stage of -1 means this attribute's computation is still on the call stack, so
      // re-entering it is a cycle.
      if (flatteningBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (flatteningBuildStage == STAGE_UNINITIALIZED) {
        flatteningBuildStage = STAGE_INITIALIZING;
        flattening = ImmutableGeodeticDatum.this.getFlatteningInitialize();
        flatteningBuildStage = STAGE_INITIALIZED;
      }
      return flattening;
    }

    private Distance semiMinorAxis;
    private int semiMinorAxisBuildStage;

    Distance getSemiMinorAxis() {
      if (semiMinorAxisBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (semiMinorAxisBuildStage == STAGE_UNINITIALIZED) {
        semiMinorAxisBuildStage = STAGE_INITIALIZING;
        // A null from the default fails construction with a NullPointerException naming the
        // attribute. The stage then stays at initializing.
        semiMinorAxis = Objects.requireNonNull(ImmutableGeodeticDatum.this.getSemiMinorAxisInitialize(), "semiMinorAxis");
        semiMinorAxisBuildStage = STAGE_INITIALIZED;
      }
      return semiMinorAxis;
    }

    private double eccentricitySquared;
    private int eccentricitySquaredBuildStage;

    double getEccentricitySquared() {
      if (eccentricitySquaredBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (eccentricitySquaredBuildStage == STAGE_UNINITIALIZED) {
        eccentricitySquaredBuildStage = STAGE_INITIALIZING;
        eccentricitySquared = ImmutableGeodeticDatum.this.getEccentricitySquaredInitialize();
        eccentricitySquaredBuildStage = STAGE_INITIALIZED;
      }
      return eccentricitySquared;
    }

    private double bOverASquared;
    private int bOverASquaredBuildStage;

    double getBOverASquared() {
      if (bOverASquaredBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (bOverASquaredBuildStage == STAGE_UNINITIALIZED) {
        bOverASquaredBuildStage = STAGE_INITIALIZING;
        bOverASquared = ImmutableGeodeticDatum.this.getBOverASquaredInitialize();
        bOverASquaredBuildStage = STAGE_INITIALIZED;
      }
      return bOverASquared;
    }

    private double oneMinusFlattening;
    private int oneMinusFlatteningBuildStage;

    double getOneMinusFlattening() {
      if (oneMinusFlatteningBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (oneMinusFlatteningBuildStage == STAGE_UNINITIALIZED) {
        oneMinusFlatteningBuildStage = STAGE_INITIALIZING;
        oneMinusFlattening = ImmutableGeodeticDatum.this.getOneMinusFlatteningInitialize();
        oneMinusFlatteningBuildStage = STAGE_INITIALIZED;
      }
      return oneMinusFlattening;
    }

    private double asqMBsqOverBsq;
    private int asqMBsqOverBsqBuildStage;

    double getAsqMBsqOverBsq() {
      if (asqMBsqOverBsqBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (asqMBsqOverBsqBuildStage == STAGE_UNINITIALIZED) {
        asqMBsqOverBsqBuildStage = STAGE_INITIALIZING;
        asqMBsqOverBsq = ImmutableGeodeticDatum.this.getAsqMBsqOverBsqInitialize();
        asqMBsqOverBsqBuildStage = STAGE_INITIALIZED;
      }
      return asqMBsqOverBsq;
    }

    private Distance radiusMeanCurvature;
    private int radiusMeanCurvatureBuildStage;

    Distance getRadiusMeanCurvature() {
      if (radiusMeanCurvatureBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (radiusMeanCurvatureBuildStage == STAGE_UNINITIALIZED) {
        radiusMeanCurvatureBuildStage = STAGE_INITIALIZING;
        radiusMeanCurvature = Objects.requireNonNull(ImmutableGeodeticDatum.this.getRadiusMeanCurvatureInitialize(), "radiusMeanCurvature");
        radiusMeanCurvatureBuildStage = STAGE_INITIALIZED;
      }
      return radiusMeanCurvature;
    }

    private Distance radiusMean;
    private int radiusMeanBuildStage;

    Distance getRadiusMean() {
      if (radiusMeanBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (radiusMeanBuildStage == STAGE_UNINITIALIZED) {
        radiusMeanBuildStage = STAGE_INITIALIZING;
        radiusMean = Objects.requireNonNull(ImmutableGeodeticDatum.this.getRadiusMeanInitialize(), "radiusMean");
        radiusMeanBuildStage = STAGE_INITIALIZED;
      }
      return radiusMean;
    }

    /**
     * This lists every attribute whose computation is in progress, which is the chain that formed
     * the cycle. For example, if flattening and semiMinorAxis are both mid-computation, the
     * message ends with "[flattening, semiMinorAxis]".
     */
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (flatteningBuildStage == STAGE_INITIALIZING) attributes.add("flattening");
      if (semiMinorAxisBuildStage == STAGE_INITIALIZING) attributes.add("semiMinorAxis");
      if (eccentricitySquaredBuildStage == STAGE_INITIALIZING) attributes.add("eccentricitySquared");
      if (bOverASquaredBuildStage == STAGE_INITIALIZING) attributes.add("bOverASquared");
      if (oneMinusFlatteningBuildStage == STAGE_INITIALIZING) attributes.add("oneMinusFlattening");
      if (asqMBsqOverBsqBuildStage == STAGE_INITIALIZING) attributes.add("asqMBsqOverBsq");
      if (radiusMeanCurvatureBuildStage == STAGE_INITIALIZING) attributes.add("radiusMeanCurvature");
      if (radiusMeanBuildStage == STAGE_INITIALIZING) attributes.add("radiusMean");
      return "Cannot build GeodeticDatum, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * The value comes from GeodeticDatum.super because this class's own getFlattening override would
   * route back into the shim, which would report the request as a cycle.
   */
  private double getFlatteningInitialize() {
    return GeodeticDatum.super.getFlattening();
  }

  private Distance getSemiMinorAxisInitialize() {
    return GeodeticDatum.super.getSemiMinorAxis();
  }

  private double getEccentricitySquaredInitialize() {
    return GeodeticDatum.super.getEccentricitySquared();
  }

  private double getBOverASquaredInitialize() {
    return GeodeticDatum.super.getBOverASquared();
  }

  private double getOneMinusFlatteningInitialize() {
    return GeodeticDatum.super.getOneMinusFlattening();
  }

  private double getAsqMBsqOverBsqInitialize() {
    return GeodeticDatum.super.getAsqMBsqOverBsq();
  }

  private Distance getRadiusMeanCurvatureInitialize() {
    return GeodeticDatum.super.getRadiusMeanCurvature();
  }

  private Distance getRadiusMeanInitialize() {
    return GeodeticDatum.super.getRadiusMean();
  }

  /**
   * semi-major axis of the reference ellipsoid
   * @return the semiMajorAxis
   */
  @Override
  public Distance getSemiMajorAxis() {
    return semiMajorAxis;
  }

  /**
   * reciprocal of flattening of the reference ellipsoid
   * @return the reciprocalOfFlattening
   */
  @Override
  public double getReciprocalOfFlattening() {
    return reciprocalOfFlattening;
  }

  /**
   * flattening of the reference ellipsoid
   * @return the flattening
   */
  @Override
  public double getFlattening() {
    // The volatile shim is read once into a local, so the null check and the use see the same
    // reference. A non-null shim means construction is still running.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getFlattening()
        : this.flattening;
  }

  /**
   * semi-minor axis of the reference ellipsoid
   * @return the semiMinorAxis
   */
  @Override
  public Distance getSemiMinorAxis() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getSemiMinorAxis()
        : this.semiMinorAxis;
  }

  /**
   * ellipsoid eccentricity squared
   * @return the eccentricitySquared
   */
  @Override
  public double getEccentricitySquared() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getEccentricitySquared()
        : this.eccentricitySquared;
  }

  /**
   * ellipsoid b over a, squared
   * @return the bOverASquared
   */
  @Override
  public double getBOverASquared() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getBOverASquared()
        : this.bOverASquared;
  }

  /**
   * ellipsoid {@code 1 - f}
   * @return the oneMinusFlattening
   */
  @Override
  public double getOneMinusFlattening() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getOneMinusFlattening()
        : this.oneMinusFlattening;
  }

  /**
   * square of semi-major axis minus the square semi-minor axis divided by the square of the semi-minor axis: {@code (a^2 - b^2)/b^2}
   * @return the asqMBsqOverBsq
   */
  @Override
  public double getAsqMBsqOverBsq() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getAsqMBsqOverBsq()
        : this.asqMBsqOverBsq;
  }

  /**
   * The mean curvature radius. Gauss Radius.
   * @return the radiusMeanCurvature
   */
  @Override
  public Distance getRadiusMeanCurvature() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getRadiusMeanCurvature()
        : this.radiusMeanCurvature;
  }

  /**
   * The mean radius of Earth.
   * @return the radiusMean
   */
  @Override
  public Distance getRadiusMean() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getRadiusMean()
        : this.radiusMean;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GeodeticDatum#getSemiMajorAxis() semiMajorAxis} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for semiMajorAxis
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGeodeticDatum withSemiMajorAxis(Distance value) {
    // This is a reference comparison. An equal but distinct Distance still produces a new
    // instance. A null argument never matches, because the stored axis is never null, so it
    // reaches requireNonNull.
    if (this.semiMajorAxis == value) return this;
    Distance newValue = Objects.requireNonNull(value, "semiMajorAxis");
    // The new instance recomputes every derived value from the new axis.
    return new ImmutableGeodeticDatum(newValue, this.reciprocalOfFlattening);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GeodeticDatum#getReciprocalOfFlattening() reciprocalOfFlattening} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for reciprocalOfFlattening
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGeodeticDatum withReciprocalOfFlattening(double value) {
    // Comparing bit patterns treats NaN as equal to NaN. It also treats 0.0 and -0.0 as different,
    // so switching between them builds a new instance.
    if (Double.doubleToLongBits(this.reciprocalOfFlattening) == Double.doubleToLongBits(value)) return this;
    return new ImmutableGeodeticDatum(this.semiMajorAxis, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableGeodeticDatum} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableGeodeticDatum
        && equalTo((ImmutableGeodeticDatum) another);
  }

  private boolean equalTo(ImmutableGeodeticDatum another) {
    // The doubles are compared by bit pattern, which matches the Double.hashCode used in hashCode.
    // This keeps equals and hashCode consistent for NaN and signed zero.
    return semiMajorAxis.equals(another.semiMajorAxis)
        && Double.doubleToLongBits(reciprocalOfFlattening) == Double.doubleToLongBits(another.reciprocalOfFlattening)
        && Double.doubleToLongBits(flattening) == Double.doubleToLongBits(another.flattening)
        && semiMinorAxis.equals(another.semiMinorAxis)
        && Double.doubleToLongBits(eccentricitySquared) == Double.doubleToLongBits(another.eccentricitySquared)
        && Double.doubleToLongBits(bOverASquared) == Double.doubleToLongBits(another.bOverASquared)
        && Double.doubleToLongBits(oneMinusFlattening) == Double.doubleToLongBits(another.oneMinusFlattening)
        && Double.doubleToLongBits(asqMBsqOverBsq) == Double.doubleToLongBits(another.asqMBsqOverBsq)
        && radiusMeanCurvature.equals(another.radiusMeanCurvature)
        && radiusMean.equals(another.radiusMean);
  }

  /**
   * Computes a hash code from attributes: {@code semiMajorAxis}, {@code reciprocalOfFlattening}, {@code flattening}, {@code semiMinorAxis}, {@code eccentricitySquared}, {@code bOverASquared}, {@code oneMinusFlattening}, {@code asqMBsqOverBsq}, {@code radiusMeanCurvature}, {@code radiusMean}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + attribute hash, starting from 5381. Overflow wraps silently,
    // as int arithmetic does.
    int h = 5381;
    h += (h << 5) + semiMajorAxis.hashCode();
    h += (h << 5) + Double.hashCode(reciprocalOfFlattening);
    h += (h << 5) + Double.hashCode(flattening);
    h += (h << 5) + semiMinorAxis.hashCode();
    h += (h << 5) + Double.hashCode(eccentricitySquared);
    h += (h << 5) + Double.hashCode(bOverASquared);
    h += (h << 5) + Double.hashCode(oneMinusFlattening);
    h += (h << 5) + Double.hashCode(asqMBsqOverBsq);
    h += (h << 5) + radiusMeanCurvature.hashCode();
    h += (h << 5) + radiusMean.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GeodeticDatum} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "GeodeticDatum{"
        + "semiMajorAxis=" + semiMajorAxis
        + ", reciprocalOfFlattening=" + reciprocalOfFlattening
        + ", flattening=" + flattening
        + ", semiMinorAxis=" + semiMinorAxis
        + ", eccentricitySquared=" + eccentricitySquared
        + ", bOverASquared=" + bOverASquared
        + ", oneMinusFlattening=" + oneMinusFlattening
        + ", asqMBsqOverBsq=" + asqMBsqOverBsq
        + ", radiusMeanCurvature=" + radiusMeanCurvature
        + ", radiusMean=" + radiusMean
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link GeodeticDatum} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GeodeticDatum instance
   */
  public static ImmutableGeodeticDatum copyOf(GeodeticDatum instance) {
    // An instance of this class is returned as the same object, not copied. Any other
    // implementation is rebuilt from its two input accessors only, so its own derived values are
    // recomputed here, not copied.
    if (instance instanceof ImmutableGeodeticDatum) {
      return (ImmutableGeodeticDatum) instance;
    }
    return ImmutableGeodeticDatum.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGeodeticDatum ImmutableGeodeticDatum}.
   * <pre>
   * ImmutableGeodeticDatum.builder()
   *    .semiMajorAxis(com.landetia.ltg.common.dto.units.Distance) // required {@link GeodeticDatum#getSemiMajorAxis() semiMajorAxis}
   *    .reciprocalOfFlattening(double) // required {@link GeodeticDatum#getReciprocalOfFlattening() reciprocalOfFlattening}
   *    .build();
   * </pre>
   * @return A new ImmutableGeodeticDatum builder
   */
  public static ImmutableGeodeticDatum.Builder builder() {
    return new ImmutableGeodeticDatum.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableGeodeticDatum ImmutableGeodeticDatum}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Each required attribute owns one bit. initBits starts with all of them set: 0x3 is 0x1 |
     * 0x2.
     */
    private static final long INIT_BIT_SEMI_MAJOR_AXIS = 0x1L;
    private static final long INIT_BIT_RECIPROCAL_OF_FLATTENING = 0x2L;
    /**
     * Setting both attributes clears both bits, giving 0x3 & ~0x1 & ~0x2 = 0, which is the only
     * state build() accepts.
     */
    private long initBits = 0x3L;

    private @Nullable Distance semiMajorAxis;
    private double reciprocalOfFlattening;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code GeodeticDatum} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(GeodeticDatum instance) {
      Objects.requireNonNull(instance, "instance");
      semiMajorAxis(instance.getSemiMajorAxis());
      reciprocalOfFlattening(instance.getReciprocalOfFlattening());
      return this;
    }

    /**
     * Initializes the value for the {@link GeodeticDatum#getSemiMajorAxis() semiMajorAxis} attribute.
     * @param semiMajorAxis The value for semiMajorAxis 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder semiMajorAxis(Distance semiMajorAxis) {
      // Null is rejected when the value is set, so the bit is cleared only for a non-null axis.
      this.semiMajorAxis = Objects.requireNonNull(semiMajorAxis, "semiMajorAxis");
      initBits &= ~INIT_BIT_SEMI_MAJOR_AXIS;
      return this;
    }

    /**
     * Initializes the value for the {@link GeodeticDatum#getReciprocalOfFlattening() reciprocalOfFlattening} attribute.
     * @param reciprocalOfFlattening The value for reciprocalOfFlattening 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder reciprocalOfFlattening(double reciprocalOfFlattening) {
      // Any double is accepted here, including zero, negative values and NaN. No range is checked.
      this.reciprocalOfFlattening = reciprocalOfFlattening;
      initBits &= ~INIT_BIT_RECIPROCAL_OF_FLATTENING;
      return this;
    }

    /**
     * Builds a new {@link ImmutableGeodeticDatum ImmutableGeodeticDatum}.
     * @return An immutable instance of GeodeticDatum
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableGeodeticDatum build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // semiMajorAxis is non-null here, because its bit can only have been cleared after
      // requireNonNull passed.
      return new ImmutableGeodeticDatum(semiMajorAxis, reciprocalOfFlattening);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_SEMI_MAJOR_AXIS) != 0) attributes.add("semiMajorAxis");
      if ((initBits & INIT_BIT_RECIPROCAL_OF_FLATTENING) != 0) attributes.add("reciprocalOfFlattening");
      return "Cannot build GeodeticDatum, some of required attributes are not set " + attributes;
    }
  }
}
