package com.landetia.ltg.common.calc.geoenv.path;

import com.landetia.ltg.common.calc.geo.GeoCalc;
import com.landetia.ltg.common.calc.geo.GeoPath;
import com.landetia.ltg.common.calc.geoenv.GeoEnvCache;
import com.landetia.ltg.common.calc.geoenv.geomag.GeoMagneticModel;
import com.landetia.ltg.common.calc.geoenv.gndcond.GroundConductivityMatrix;
import com.landetia.ltg.common.calc.geoenv.sunposition.SunPosition;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link PropagationGeoEnvPath}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutablePropagationGeoEnvPath.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutablePropagationGeoEnvPath
    implements PropagationGeoEnvPath {
  // Every attribute field is non-null. The builder and every with-method reject null, and the two
  // defaulted attributes are resolved before a constructor returns. The lazily derived values
  // further down are not part of this state.
  private final GeoCoordinate startLocation;
  private final GeoCoordinate endLocation;
  private final TimeNanos time;
  private final GeoEnvCache geoEnvironmentCache;
  private final Angle minimumDaytimeSunElevation;
  private final Distance geomagneticAltitude;
  // These are build stages for each defaulted attribute in InitShim. INITIALIZING marks a default
  // whose initializer is running, so a re-entrant read of the same attribute is reported as a
  // cycle instead of recursing forever.
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;

  // Builder values go into the shim first, so the interface defaults only run for attributes left
  // unset. Reading back through the shim then resolves each default. A default may call other
  // getters on this half-built object, and those calls also land in the shim while it is still
  // set.
  private ImmutablePropagationGeoEnvPath(Builder builder) {
    this.startLocation = builder.startLocation;
    this.endLocation = builder.endLocation;
    this.time = builder.time;
    this.geoEnvironmentCache = builder.geoEnvironmentCache;
    if (builder.minimumDaytimeSunElevation != null) {
      initShim.minimumDaytimeSunElevation(builder.minimumDaytimeSunElevation);
    }
    if (builder.geomagneticAltitude != null) {
      initShim.geomagneticAltitude(builder.geomagneticAltitude);
    }
    this.minimumDaytimeSunElevation = initShim.getMinimumDaytimeSunElevation();
    this.geomagneticAltitude = initShim.getGeomagneticAltitude();
    // This must stay last. Until this write, the defaulted getters read from the shim and not from
    // the final fields.
    this.initShim = null;
  }

  // The with-methods use this constructor. Every value passed in is already resolved, so no
  // default runs and the shim is dropped at once.
  private ImmutablePropagationGeoEnvPath(
      GeoCoordinate startLocation,
      GeoCoordinate endLocation,
      TimeNanos time,
      GeoEnvCache geoEnvironmentCache,
      Angle minimumDaytimeSunElevation,
      Distance geomagneticAltitude) {
    this.startLocation = startLocation;
    this.endLocation = endLocation;
    this.time = time;
    this.geoEnvironmentCache = geoEnvironmentCache;
    this.minimumDaytimeSunElevation = minimumDaytimeSunElevation;
    this.geomagneticAltitude = geomagneticAltitude;
    this.initShim = null;
  }

  // Field initializers run before any constructor body, so the shim already exists when the
  // constructors use it even though it is declared below them. After construction the field is
  // null and the getters read the final fields.
  private transient volatile InitShim initShim = new InitShim();

  // Holds the two defaulted attributes while the object is being built. Each stage starts at
  // UNINITIALIZED (0). A builder value moves it straight to INITIALIZED; otherwise the first read
  // computes the interface default.
  private final class InitShim {
    private Angle minimumDaytimeSunElevation;
    private int minimumDaytimeSunElevationBuildStage;
    Angle getMinimumDaytimeSunElevation() {
      if (minimumDaytimeSunElevationBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (minimumDaytimeSunElevationBuildStage == STAGE_UNINITIALIZED) {
        // The stage is set before the default is called. A default that reads this attribute
        // again, directly or through the other default, then hits the INITIALIZING check above and
        // throws IllegalStateException.
        minimumDaytimeSunElevationBuildStage = STAGE_INITIALIZING;
        // A default that returns null fails construction here with a NullPointerException naming
        // the attribute.
        this.minimumDaytimeSunElevation = Objects.requireNonNull(getMinimumDaytimeSunElevationInitialize(), "minimumDaytimeSunElevation");
        minimumDaytimeSunElevationBuildStage = STAGE_INITIALIZED;
      }
      return this.minimumDaytimeSunElevation;
    }

    /**
     * This is a value from the builder, so the default initializer is never called for this
     * attribute.
     */
    void minimumDaytimeSunElevation(Angle minimumDaytimeSunElevation) {
      this.minimumDaytimeSunElevation = minimumDaytimeSunElevation;
      minimumDaytimeSunElevationBuildStage = STAGE_INITIALIZED;
    }

    private Distance geomagneticAltitude;
    private int geomagneticAltitudeBuildStage;
    Distance getGeomagneticAltitude() {
      if (geomagneticAltitudeBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (geomagneticAltitudeBuildStage == STAGE_UNINITIALIZED) {
        geomagneticAltitudeBuildStage = STAGE_INITIALIZING;
        this.geomagneticAltitude = Objects.requireNonNull(getGeomagneticAltitudeInitialize(), "geomagneticAltitude");
        geomagneticAltitudeBuildStage = STAGE_INITIALIZED;
      }
      return this.geomagneticAltitude;
    }

    void geomagneticAltitude(Distance geomagneticAltitude) {
      this.geomagneticAltitude = geomagneticAltitude;
      geomagneticAltitudeBuildStage = STAGE_INITIALIZED;
    }

    /**
     * Lists every attribute whose initializer is still running at the moment the cycle is
     * detected.
     */
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (minimumDaytimeSunElevationBuildStage == STAGE_INITIALIZING) attributes.add("minimumDaytimeSunElevation");
      if (geomagneticAltitudeBuildStage == STAGE_INITIALIZING) attributes.add("geomagneticAltitude");
      return "Cannot build PropagationGeoEnvPath, attribute initializers form cycle" + attributes;
    }
  }

  // Calls the interface default directly. Calling getMinimumDaytimeSunElevation() here would route
  // back into the shim.
  private Angle getMinimumDaytimeSunElevationInitialize() {
    return PropagationGeoEnvPath.super.getMinimumDaytimeSunElevation();
  }

  // Calls the interface default directly for the same reason; the public getter would re-enter the
  // shim.
  private Distance getGeomagneticAltitudeInitialize() {
    return PropagationGeoEnvPath.super.getGeomagneticAltitude();
  }

  /**
   * @return The value of the {@code startLocation} attribute
   */
  @Override
  public GeoCoordinate getStartLocation() {
    return startLocation;
  }

  /**
   * @return The value of the {@code endLocation} attribute
   */
  @Override
  public GeoCoordinate getEndLocation() {
    return endLocation;
  }

  /**
   * @return The value of the {@code time} attribute
   */
  @Override
  public TimeNanos getTime() {
    return time;
  }

  /**
   * @return The value of the {@code geoEnvironmentCache} attribute
   */
  @Override
  public GeoEnvCache getGeoEnvironmentCache() {
    return geoEnvironmentCache;
  }

  /**
   * @return The value of the {@code minimumDaytimeSunElevation} attribute
   */
  @Override
  public Angle getMinimumDaytimeSunElevation() {
    // The volatile field is read once. During construction it is non-null and the default may
    // still be unresolved. Afterwards it is null and the final field holds the value.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getMinimumDaytimeSunElevation()
        : this.minimumDaytimeSunElevation;
  }

  /**
   * @return The value of the {@code geomagneticAltitude} attribute
   */
  @Override
  public Distance getGeomagneticAltitude() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getGeomagneticAltitude()
        : this.geomagneticAltitude;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PropagationGeoEnvPath#getStartLocation() startLocation} attribute.
   * A shallow reference equality check is used on attribute value to prevent copying of the same value by returning {@code this}.
   * @param value A new value for startLocation (not null)
   * @return A modified copy or the {@code this} object
   */
  public final ImmutablePropagationGeoEnvPath withStartLocation(GeoCoordinate value) {
    // A value that is equal but not the same object still produces a new copy.
    if (this.startLocation == value) return this;
    GeoCoordinate newValue = Objects.requireNonNull(value, "startLocation");
    // The copy starts with no lazy values cached. It recomputes geoCalc, geoPath and the others on
    // first use, which matters because they derive from the changed attribute.
    return new ImmutablePropagationGeoEnvPath(
        newValue,
        this.endLocation,
        this.time,
        this.geoEnvironmentCache,
        this.minimumDaytimeSunElevation,
        this.geomagneticAltitude);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PropagationGeoEnvPath#getEndLocation() endLocation} attribute.
   * A shallow reference equality check is used on attribute value to prevent copying of the same value by returning {@code this}.
   * @param value A new value for endLocation (not null)
   * @return A modified copy or the {@code this} object
   */
  public final ImmutablePropagationGeoEnvPath withEndLocation(GeoCoordinate value) {
    if (this.endLocation == value) return this;
    GeoCoordinate newValue = Objects.requireNonNull(value, "endLocation");
    return new ImmutablePropagationGeoEnvPath(
        this.startLocation,
        newValue,
        this.time,
        this.geoEnvironmentCache,
        this.minimumDaytimeSunElevation,
        this.geomagneticAltitude);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PropagationGeoEnvPath#getTime() time} attribute.
   * A shallow reference equality check is used on attribute value to prevent copying of the same value by returning {@code this}.
   * @param value A new value for time (not null)
   * @return A modified copy or the {@code this} object
   */
  public final ImmutablePropagationGeoEnvPath withTime(TimeNanos value) {
    if (this.time == value) return this;
    TimeNanos newValue = Objects.requireNonNull(value, "time");
    return new ImmutablePropagationGeoEnvPath(
        this.startLocation,
        this.endLocation,
        newValue,
        this.geoEnvironmentCache,
        this.minimumDaytimeSunElevation,
        this.geomagneticAltitude);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PropagationGeoEnvPath#getGeoEnvironmentCache() geoEnvironmentCache} attribute.
   * A shallow reference equality check is used on attribute value to prevent copying of the same value by returning {@code this}.
   * @param value A new value for geoEnvironmentCache (not null)
   * @return A modified copy or the {@code this} object
   */
  public final ImmutablePropagationGeoEnvPath withGeoEnvironmentCache(GeoEnvCache value) {
    if (this.geoEnvironmentCache == value) return this;
    GeoEnvCache newValue = Objects.requireNonNull(value, "geoEnvironmentCache");
    return new ImmutablePropagationGeoEnvPath(
        this.startLocation,
        this.endLocation,
        this.time,
        newValue,
        this.minimumDaytimeSunElevation,
        this.geomagneticAltitude);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PropagationGeoEnvPath#getMinimumDaytimeSunElevation() minimumDaytimeSunElevation} attribute.
   * A shallow reference equality check is used on attribute value to prevent copying of the same value by returning {@code this}.
   * @param value A new value for minimumDaytimeSunElevation (not null)
   * @return A modified copy or the {@code this} object
   */
  public final ImmutablePropagationGeoEnvPath withMinimumDaytimeSunElevation(Angle value) {
    if (this.minimumDaytimeSunElevation == value) return this;
    Angle newValue = Objects.requireNonNull(value, "minimumDaytimeSunElevation");
    return new ImmutablePropagationGeoEnvPath(
        this.startLocation,
        this.endLocation,
        this.time,
        this.geoEnvironmentCache,
        newValue,
        this.geomagneticAltitude);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PropagationGeoEnvPath#getGeomagneticAltitude() geomagneticAltitude} attribute.
   * A shallow reference equality check is used on attribute value to prevent copying of the same value by returning {@code this}.
   * @param value A new value for geomagneticAltitude (not null)
   * @return A modified copy or the {@code this} object
   */
  public final ImmutablePropagationGeoEnvPath withGeomagneticAltitude(Distance value) {
    if (this.geomagneticAltitude == value) return this;
    Distance newValue = Objects.requireNonNull(value, "geomagneticAltitude");
    return new ImmutablePropagationGeoEnvPath(
        this.startLocation,
        this.endLocation,
        this.time,
        this.geoEnvironmentCache,
        this.minimumDaytimeSunElevation,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutablePropagationGeoEnvPath} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutablePropagationGeoEnvPath
        && equalTo((ImmutablePropagationGeoEnvPath) another);
  }

  private boolean equalTo(ImmutablePropagationGeoEnvPath another) {
    // All six attributes are non-null, so equals is called on them without null checks. Lazily
    // derived values are left out; they are computed from these attributes.
    return startLocation.equals(another.startLocation)
        && endLocation.equals(another.endLocation)
        && time.equals(another.time)
        && geoEnvironmentCache.equals(another.geoEnvironmentCache)
        && minimumDaytimeSunElevation.equals(another.minimumDaytimeSunElevation)
        && geomagneticAltitude.equals(another.geomagneticAltitude);
  }

  /**
   * Computes a hash code from attributes: {@code startLocation}, {@code endLocation}, {@code time}, {@code geoEnvironmentCache}, {@code minimumDaytimeSunElevation}, {@code geomagneticAltitude}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // h += (h << 5) + x is h = 33 * h + x with int overflow wrapping. Starting from 5381, a
    // startLocation hash of 7 gives 5381 * 33 + 7 = 177580 after the first step.
    int h = 5381;
    h += (h << 5) + startLocation.hashCode();
    h += (h << 5) + endLocation.hashCode();
    h += (h << 5) + time.hashCode();
    h += (h << 5) + geoEnvironmentCache.hashCode();
    h += (h << 5) + minimumDaytimeSunElevation.hashCode();
    h += (h << 5) + geomagneticAltitude.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code PropagationGeoEnvPath} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "PropagationGeoEnvPath{"
        + "startLocation=" + startLocation
        + ", endLocation=" + endLocation
        + ", time=" + time
        + ", geoEnvironmentCache=" + geoEnvironmentCache
        + ", minimumDaytimeSunElevation=" + minimumDaytimeSunElevation
        + ", geomagneticAltitude=" + geomagneticAltitude
        + "}";
  }

  // There is one bit per lazily derived value. A set bit means the matching field holds its
  // computed value.
  private static final long GEO_CALC_LAZY_INIT_BIT = 0x1L;
  private static final long GEO_PATH_LAZY_INIT_BIT = 0x2L;
  private static final long GEO_DISTANCE_LAZY_INIT_BIT = 0x4L;
  private static final long SUN_POSITION_LAZY_INIT_BIT = 0x8L;
  private static final long GROUND_CONDUCTIVITY_MATRIX_LAZY_INIT_BIT = 0x10L;
  private static final long GEOMAGNETIC_MODEL_LAZY_INIT_BIT = 0x20L;
  // This is volatile so that a reader sees a set bit only after the field write it guards is
  // visible. It is only changed inside synchronized (this), so the |= updates never lose a bit.
  private volatile long lazyInitBitmap;

  private GeoCalc geoCalc;

  /**
   * Returns the lazily initialized value of the {@link PropagationGeoEnvPath#getGeoCalc() geoCalc} attribute.
   * Initialized once the exclusive lock if the derived or default value is not already cached.
   * @return The initialized or memoized value
   */
  public GeoCalc getGeoCalc() {
    // Once the bit is set, reads skip the lock. The second check under the lock keeps two racing
    // threads from both computing the value.
    if ((lazyInitBitmap & GEO_CALC_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & GEO_CALC_LAZY_INIT_BIT) == 0) {
          // The field is written before its bit is set. Swapping these two lines would let another
          // thread see the bit and read a null field. A null result throws and leaves the bit
          // clear, so the next call tries again.
          this.geoCalc = Objects.requireNonNull(PropagationGeoEnvPath.super.getGeoCalc(), "geoCalc");
          lazyInitBitmap |= GEO_CALC_LAZY_INIT_BIT;
        }
      }
    }
    return geoCalc;
  }

  private GeoPath geoPath;

  /**
   * Returns the lazily initialized value of the {@link PropagationGeoEnvPath#getGeoPath() geoPath} attribute.
   * Initialized once the exclusive lock if the derived or default value is not already cached.
   * @return The initialized or memoized value
   */
  public GeoPath getGeoPath() {
    if ((lazyInitBitmap & GEO_PATH_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & GEO_PATH_LAZY_INIT_BIT) == 0) {
          // The default getGeoPath calls getGeoCalc while this lock is held. That works because
          // the monitor on this is reentrant. All lazy values share this one lock, so computing
          // one blocks the others.
          this.geoPath = Objects.requireNonNull(PropagationGeoEnvPath.super.getGeoPath(), "geoPath");
          lazyInitBitmap |= GEO_PATH_LAZY_INIT_BIT;
        }
      }
    }
    return geoPath;
  }

  private Distance geoDistance;

  /**
   * Returns the lazily initialized value of the {@link PropagationGeoEnvPath#getGeoDistance() geoDistance} attribute.
   * Initialized once the exclusive lock if the derived or default value is not already cached.
   * @return The initialized or memoized value
   */
  public Distance getGeoDistance() {
    if ((lazyInitBitmap & GEO_DISTANCE_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & GEO_DISTANCE_LAZY_INIT_BIT) == 0) {
          this.geoDistance = Objects.requireNonNull(PropagationGeoEnvPath.super.getGeoDistance(), "geoDistance");
          lazyInitBitmap |= GEO_DISTANCE_LAZY_INIT_BIT;
        }
      }
    }
    return geoDistance;
  }

  private SunPosition sunPosition;

  /**
   * Returns the lazily initialized value of the {@link PropagationGeoEnvPath#getSunPosition() sunPosition} attribute.
   * Initialized once the exclusive lock if the derived or default value is not already cached.
   * @return The initialized or memoized value
   */
  public SunPosition getSunPosition() {
    if ((lazyInitBitmap & SUN_POSITION_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & SUN_POSITION_LAZY_INIT_BIT) == 0) {
          this.sunPosition = Objects.requireNonNull(PropagationGeoEnvPath.super.getSunPosition(), "sunPosition");
          lazyInitBitmap |= SUN_POSITION_LAZY_INIT_BIT;
        }
      }
    }
    return sunPosition;
  }

  private GroundConductivityMatrix groundConductivityMatrix;

  /**
   * Returns the lazily initialized value of the {@link PropagationGeoEnvPath#getGroundConductivityMatrix() groundConductivityMatrix} attribute.
   * Initialized once the exclusive lock if the derived or default value is not already cached.
   * @return The initialized or memoized value
   */
  public GroundConductivityMatrix getGroundConductivityMatrix() {
    if ((lazyInitBitmap & GROUND_CONDUCTIVITY_MATRIX_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & GROUND_CONDUCTIVITY_MATRIX_LAZY_INIT_BIT) == 0) {
          this.groundConductivityMatrix = Objects.requireNonNull(PropagationGeoEnvPath.super.getGroundConductivityMatrix(), "groundConductivityMatrix");
          lazyInitBitmap |= GROUND_CONDUCTIVITY_MATRIX_LAZY_INIT_BIT;
        }
      }
    }
    return groundConductivityMatrix;
  }

  private GeoMagneticModel geomagneticModel;

  /**
   * Returns the lazily initialized value of the {@link PropagationGeoEnvPath#getGeomagneticModel() geomagneticModel} attribute.
   * Initialized once the exclusive lock if the derived or default value is not already cached.
   * @return The initialized or memoized value
   */
  public GeoMagneticModel getGeomagneticModel() {
    if ((lazyInitBitmap & GEOMAGNETIC_MODEL_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & GEOMAGNETIC_MODEL_LAZY_INIT_BIT) == 0) {
          this.geomagneticModel = Objects.requireNonNull(PropagationGeoEnvPath.super.getGeomagneticModel(), "geomagneticModel");
          lazyInitBitmap |= GEOMAGNETIC_MODEL_LAZY_INIT_BIT;
        }
      }
    }
    return geomagneticModel;
  }

  /**
   * Creates an immutable copy of a {@link PropagationGeoEnvPath} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable PropagationGeoEnvPath instance
   */
  public static ImmutablePropagationGeoEnvPath copyOf(PropagationGeoEnvPath instance) {
    // An existing immutable instance is returned as is. Any other implementation is copied through
    // its getters, defaulted values included.
    if (instance instanceof ImmutablePropagationGeoEnvPath) {
      return (ImmutablePropagationGeoEnvPath) instance;
    }
    return ImmutablePropagationGeoEnvPath.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutablePropagationGeoEnvPath ImmutablePropagationGeoEnvPath}.
   * <pre>
   * ImmutablePropagationGeoEnvPath.builder()
   *    .startLocation(com.landetia.ltg.common.dto.units.GeoCoordinate) // required {@link PropagationGeoEnvPath#getStartLocation() startLocation}
   *    .endLocation(com.landetia.ltg.common.dto.units.GeoCoordinate) // required {@link PropagationGeoEnvPath#getEndLocation() endLocation}
   *    .time(com.landetia.ltg.common.dto.units.TimeNanos) // required {@link PropagationGeoEnvPath#getTime() time}
   *    .geoEnvironmentCache(com.landetia.ltg.common.calc.geoenv.GeoEnvCache) // required {@link PropagationGeoEnvPath#getGeoEnvironmentCache() geoEnvironmentCache}
   *    .minimumDaytimeSunElevation(com.landetia.ltg.common.dto.units.Angle) // optional {@link PropagationGeoEnvPath#getMinimumDaytimeSunElevation() minimumDaytimeSunElevation}
   *    .geomagneticAltitude(com.landetia.ltg.common.dto.units.Distance) // optional {@link PropagationGeoEnvPath#getGeomagneticAltitude() geomagneticAltitude}
   *    .build();
   * </pre>
   * @return A new ImmutablePropagationGeoEnvPath builder
   */
  public static ImmutablePropagationGeoEnvPath.Builder builder() {
    return new ImmutablePropagationGeoEnvPath.Builder();
  }

  /**
   * Builds instances of type {@link ImmutablePropagationGeoEnvPath ImmutablePropagationGeoEnvPath}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Only the four required attributes have bits. initBits starts at 0xf, meaning all four are
     * missing, and each required setter clears its own bit.
     */
    private static final long INIT_BIT_START_LOCATION = 0x1L;
    private static final long INIT_BIT_END_LOCATION = 0x2L;
    private static final long INIT_BIT_TIME = 0x4L;
    private static final long INIT_BIT_GEO_ENVIRONMENT_CACHE = 0x8L;
    private long initBits = 0xfL;

    private @Nullable GeoCoordinate startLocation;
    private @Nullable GeoCoordinate endLocation;
    private @Nullable TimeNanos time;
    private @Nullable GeoEnvCache geoEnvironmentCache;
    private @Nullable Angle minimumDaytimeSunElevation;
    private @Nullable Distance geomagneticAltitude;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code PropagationGeoEnvPath} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(PropagationGeoEnvPath instance) {
      // Defaulted attributes are copied too, so the result keeps the source's resolved values
      // instead of reapplying the defaults.
      Objects.requireNonNull(instance, "instance");
      startLocation(instance.getStartLocation());
      endLocation(instance.getEndLocation());
      time(instance.getTime());
      geoEnvironmentCache(instance.getGeoEnvironmentCache());
      minimumDaytimeSunElevation(instance.getMinimumDaytimeSunElevation());
      geomagneticAltitude(instance.getGeomagneticAltitude());
      return this;
    }

    /**
     * Initializes the value for the {@link PropagationGeoEnvPath#getStartLocation() startLocation} attribute.
     * @param startLocation The value for startLocation 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder startLocation(GeoCoordinate startLocation) {
      this.startLocation = Objects.requireNonNull(startLocation, "startLocation");
      initBits &= ~INIT_BIT_START_LOCATION;
      return this;
    }

    /**
     * Initializes the value for the {@link PropagationGeoEnvPath#getEndLocation() endLocation} attribute.
     * @param endLocation The value for endLocation 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder endLocation(GeoCoordinate endLocation) {
      this.endLocation = Objects.requireNonNull(endLocation, "endLocation");
      initBits &= ~INIT_BIT_END_LOCATION;
      return this;
    }

    /**
     * Initializes the value for the {@link PropagationGeoEnvPath#getTime() time} attribute.
     * @param time The value for time 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder time(TimeNanos time) {
      this.time = Objects.requireNonNull(time, "time");
      initBits &= ~INIT_BIT_TIME;
      return this;
    }

    /**
     * Initializes the value for the {@link PropagationGeoEnvPath#getGeoEnvironmentCache() geoEnvironmentCache} attribute.
     * @param geoEnvironmentCache The value for geoEnvironmentCache 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder geoEnvironmentCache(GeoEnvCache geoEnvironmentCache) {
      this.geoEnvironmentCache = Objects.requireNonNull(geoEnvironmentCache, "geoEnvironmentCache");
      initBits &= ~INIT_BIT_GEO_ENVIRONMENT_CACHE;
      return this;
    }

    /**
     * Initializes the value for the {@link PropagationGeoEnvPath#getMinimumDaytimeSunElevation() minimumDaytimeSunElevation} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link PropagationGeoEnvPath#getMinimumDaytimeSunElevation() minimumDaytimeSunElevation}.</em>
     * @param minimumDaytimeSunElevation The value for minimumDaytimeSunElevation 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder minimumDaytimeSunElevation(Angle minimumDaytimeSunElevation) {
      // Optional attributes have no init bit. Leaving one unset keeps it null here, and the
      // constructor then falls back to the interface default.
      this.minimumDaytimeSunElevation = Objects.requireNonNull(minimumDaytimeSunElevation, "minimumDaytimeSunElevation");
      return this;
    }

    /**
     * Initializes the value for the {@link PropagationGeoEnvPath#getGeomagneticAltitude() geomagneticAltitude} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link PropagationGeoEnvPath#getGeomagneticAltitude() geomagneticAltitude}.</em>
     * @param geomagneticAltitude The value for geomagneticAltitude 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder geomagneticAltitude(Distance geomagneticAltitude) {
      this.geomagneticAltitude = Objects.requireNonNull(geomagneticAltitude, "geomagneticAltitude");
      return this;
    }

    /**
     * Builds a new {@link ImmutablePropagationGeoEnvPath ImmutablePropagationGeoEnvPath}.
     * @return An immutable instance of PropagationGeoEnvPath
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutablePropagationGeoEnvPath build() {
      // Any remaining bit names a required attribute that was never set. Setting an attribute
      // twice just clears the same bit again.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutablePropagationGeoEnvPath(this);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_START_LOCATION) != 0) attributes.add("startLocation");
      if ((initBits & INIT_BIT_END_LOCATION) != 0) attributes.add("endLocation");
      if ((initBits & INIT_BIT_TIME) != 0) attributes.add("time");
      if ((initBits & INIT_BIT_GEO_ENVIRONMENT_CACHE) != 0) attributes.add("geoEnvironmentCache");
      return "Cannot build PropagationGeoEnvPath, some of required attributes are not set " + attributes;
    }
  }
}
