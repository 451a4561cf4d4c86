package com.landetia.ltg.common.calc.geoenv.path;

import com.landetia.ltg.common.calc.geo.LocationAndDirection;
import com.landetia.ltg.common.calc.geoenv.geomag.GeoMagElements;
import com.landetia.ltg.common.calc.geoenv.gndcond.GroundConductivity;
import com.landetia.ltg.common.calc.geoenv.sunposition.SunPositionAtLocation;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link GeoEnvWaypoint}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableGeoEnvWaypoint.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
@SuppressWarnings({ "all" })
public final class ImmutableGeoEnvWaypoint implements GeoEnvWaypoint {
  private final Distance partialPropDistance;
  private final LocationAndDirection waypoint;
  private final SunPositionAtLocation sunPosition;
  private final GroundConductivity groundConductivity;
  private final GeoMagElements geoMagneticElements;
  // One bit per lazily computed attribute. It is volatile so that a thread seeing a bit set also
  // sees the cached value written before that bit.
  private volatile long lazyInitBitmap;

  private static final long RELATIVE_PROPAGATION_DIRECTION_LAZY_INIT_BIT = 0x1L;

  // Cached lazy result. It is not volatile, so its visibility depends on the later write to
  // lazyInitBitmap. It is left out of equals, hashCode and toString.
  private @Nullable Angle relativePropagationDirection;

  // No null checks here. build only calls this after every setter has rejected null, and each with
  // method checks its new value first.
  private ImmutableGeoEnvWaypoint(
      Distance partialPropDistance,
      LocationAndDirection waypoint,
      SunPositionAtLocation sunPosition,
      GroundConductivity groundConductivity,
      GeoMagElements geoMagneticElements) {
    this.partialPropDistance = partialPropDistance;
    this.waypoint = waypoint;
    this.sunPosition = sunPosition;
    this.groundConductivity = groundConductivity;
    this.geoMagneticElements = geoMagneticElements;
  }

  /**
   * @return  Progagation distance from previous waypoint *
   */
  @Override
  public Distance getPartialPropDistance() {
    return partialPropDistance;
  }

  /**
   * @return  Current waypoint *
   */
  @Override
  public LocationAndDirection getWaypoint() {
    return waypoint;
  }

  @Override
  public SunPositionAtLocation getSunPosition() {
    return sunPosition;
  }

  @Override
  public GroundConductivity getGroundConductivity() {
    return groundConductivity;
  }

  @Override
  public GeoMagElements getGeoMagneticElements() {
    return geoMagneticElements;
  }

  /**
   * Copy the current immutable object by setting a <i>partialPropDistance</i> attribute value.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for partialPropDistance
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGeoEnvWaypoint withPartialPropDistance(Distance value) {
    // The reference check comes first, so passing the current value returns this without copying.
    // Null never matches a field, so it reaches requireNonNull and throws. A copy starts without
    // the cached relative propagation direction and computes it again on first access.
    if (this.partialPropDistance == value) return this;
    Distance newValue = Objects.requireNonNull(value, "partialPropDistance");
    return new ImmutableGeoEnvWaypoint(newValue, this.waypoint, this.sunPosition, this.groundConductivity, this.geoMagneticElements);
  }

  /**
   * Copy the current immutable object by setting a <i>waypoint</i> attribute value.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for waypoint
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGeoEnvWaypoint withWaypoint(LocationAndDirection value) {
    if (this.waypoint == value) return this;
    LocationAndDirection newValue = Objects.requireNonNull(value, "waypoint");
    return new ImmutableGeoEnvWaypoint(this.partialPropDistance, newValue, this.sunPosition, this.groundConductivity, this.geoMagneticElements);
  }

  /**
   * Copy the current immutable object by setting a <i>sunPosition</i> attribute value.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for sunPosition
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGeoEnvWaypoint withSunPosition(SunPositionAtLocation value) {
    if (this.sunPosition == value) return this;
    SunPositionAtLocation newValue = Objects.requireNonNull(value, "sunPosition");
    return new ImmutableGeoEnvWaypoint(this.partialPropDistance, this.waypoint, newValue, this.groundConductivity, this.geoMagneticElements);
  }

  /**
   * Copy the current immutable object by setting a <i>groundConductivity</i> attribute value.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for groundConductivity
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGeoEnvWaypoint withGroundConductivity(GroundConductivity value) {
    if (this.groundConductivity == value) return this;
    GroundConductivity newValue = Objects.requireNonNull(value, "groundConductivity");
    return new ImmutableGeoEnvWaypoint(this.partialPropDistance, this.waypoint, this.sunPosition, newValue, this.geoMagneticElements);
  }

  /**
   * Copy the current immutable object by setting a <i>geoMagneticElements</i> attribute value.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for geoMagneticElements
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGeoEnvWaypoint withGeoMagneticElements(GeoMagElements value) {
    if (this.geoMagneticElements == value) return this;
    GeoMagElements newValue = Objects.requireNonNull(value, "geoMagneticElements");
    return new ImmutableGeoEnvWaypoint(this.partialPropDistance, this.waypoint, this.sunPosition, this.groundConductivity, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableGeoEnvWaypoint} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Only another ImmutableGeoEnvWaypoint can be equal. A different GeoEnvWaypoint implementation
    // holding the same values is not equal.
    return another instanceof ImmutableGeoEnvWaypoint
        && equalTo((ImmutableGeoEnvWaypoint) another);
  }

  private boolean equalTo(ImmutableGeoEnvWaypoint another) {
    return partialPropDistance.equals(another.partialPropDistance)
        && waypoint.equals(another.waypoint)
        && sunPosition.equals(another.sunPosition)
        && groundConductivity.equals(another.groundConductivity)
        && geoMagneticElements.equals(another.geoMagneticElements);
  }

  /**
   * Computes a hash code from attributes: {@code partialPropDistance}, {@code waypoint}, {@code sunPosition}, {@code groundConductivity}, {@code geoMagneticElements}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step is h = h * 33 + field hash, with int overflow wrapping silently. After the first
    // field, h = 5381 * 33 + hash = 177573 + hash. The fields are used in the same order as in
    // equalTo.
    int h = 5381;
    h += (h << 5) + partialPropDistance.hashCode();
    h += (h << 5) + waypoint.hashCode();
    h += (h << 5) + sunPosition.hashCode();
    h += (h << 5) + groundConductivity.hashCode();
    h += (h << 5) + geoMagneticElements.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GeoEnvWaypoint} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "GeoEnvWaypoint{"
        + "partialPropDistance=" + partialPropDistance
        + ", waypoint=" + waypoint
        + ", sunPosition=" + sunPosition
        + ", groundConductivity=" + groundConductivity
        + ", geoMagneticElements=" + geoMagneticElements
        + "}";
  }

  /**
   * Computes and returns the value of the {@code relativePropagationDirection} attribute.
   * <p>
   * <em>Evaluated once on first access and cached afterwards.</em>
   * @return the computed value
   */
  @Override
  public Angle getRelativePropagationDirection() {
    // Double-checked locking. The unlocked test keeps later calls lock-free, and the second test
    // inside the lock ensures only one thread computes the value.
    if ((lazyInitBitmap & RELATIVE_PROPAGATION_DIRECTION_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & RELATIVE_PROPAGATION_DIRECTION_LAZY_INIT_BIT) == 0) {
          // The value must be stored before the bit is set. If the order were reversed, another
          // thread could see the bit and return null. If the default method throws or returns
          // null, the bit stays clear and the next call retries.
          this.relativePropagationDirection = Objects.requireNonNull(GeoEnvWaypoint.super.getRelativePropagationDirection(), "relativePropagationDirection");
          lazyInitBitmap |= RELATIVE_PROPAGATION_DIRECTION_LAZY_INIT_BIT;
        }
      }
    }
    return relativePropagationDirection;
  }

  /**
   * Creates an immutable copy of a {@link GeoEnvWaypoint} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GeoEnvWaypoint instance
   */
  public static ImmutableGeoEnvWaypoint copyOf(GeoEnvWaypoint instance) {
    // This returns the argument itself rather than a copy, so any direction it has already cached
    // is kept.
    if (instance instanceof ImmutableGeoEnvWaypoint) {
      return (ImmutableGeoEnvWaypoint) instance;
    }
    // Other implementations are read through their accessors. An accessor that returns null makes
    // the builder throw NullPointerException.
    return ImmutableGeoEnvWaypoint.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGeoEnvWaypoint ImmutableGeoEnvWaypoint}.
   * <pre>
   * ImmutableGeoEnvWaypoint.builder()
   *    .partialPropDistance(com.landetia.ltg.common.dto.units.Distance) // required {@link GeoEnvWaypoint#getPartialPropDistance() partialPropDistance}
   *    .waypoint(com.landetia.ltg.common.calc.geo.LocationAndDirection) // required {@link GeoEnvWaypoint#getWaypoint() waypoint}
   *    .sunPosition(com.landetia.ltg.common.calc.geoenv.sunposition.SunPositionAtLocation) // required {@link GeoEnvWaypoint#getSunPosition() sunPosition}
   *    .groundConductivity(com.landetia.ltg.common.calc.geoenv.gndcond.GroundConductivity) // required {@link GeoEnvWaypoint#getGroundConductivity() groundConductivity}
   *    .geoMagneticElements(com.landetia.ltg.common.calc.geoenv.geomag.GeoMagElements) // required {@link GeoEnvWaypoint#getGeoMagneticElements() geoMagneticElements}
   *    .build();
   * </pre>
   * @return A new ImmutableGeoEnvWaypoint builder
   */
  public static ImmutableGeoEnvWaypoint.Builder builder() {
    return new ImmutableGeoEnvWaypoint.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableGeoEnvWaypoint ImmutableGeoEnvWaypoint}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_PARTIAL_PROP_DISTANCE = 0x1L;
    private static final long INIT_BIT_WAYPOINT = 0x2L;
    private static final long INIT_BIT_SUN_POSITION = 0x4L;
    private static final long INIT_BIT_GROUND_CONDUCTIVITY = 0x8L;
    private static final long INIT_BIT_GEO_MAGNETIC_ELEMENTS = 0x10L;
    /**
     * 0x1f has all five INIT_BIT flags set. Each setter clears its own bit, and build succeeds
     * only when initBits reaches 0. A new required attribute needs a new bit and a wider mask.
     */
    private long initBits = 0x1fL;

    private @Nullable Distance partialPropDistance;
    private @Nullable LocationAndDirection waypoint;
    private @Nullable SunPositionAtLocation sunPosition;
    private @Nullable GroundConductivity groundConductivity;
    private @Nullable GeoMagElements geoMagneticElements;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code GeoEnvWaypoint} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(GeoEnvWaypoint instance) {
      // Values are copied through the setters in this order. An accessor returning null throws
      // midway and leaves the earlier attributes already set.
      Objects.requireNonNull(instance, "instance");
      partialPropDistance(instance.getPartialPropDistance());
      waypoint(instance.getWaypoint());
      sunPosition(instance.getSunPosition());
      groundConductivity(instance.getGroundConductivity());
      geoMagneticElements(instance.getGeoMagneticElements());
      return this;
    }

    /**
     * Initializes the value for the {@link GeoEnvWaypoint#getPartialPropDistance() partialPropDistance} attribute.
     * @param partialPropDistance The value for partialPropDistance 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder partialPropDistance(Distance partialPropDistance) {
      this.partialPropDistance = Objects.requireNonNull(partialPropDistance, "partialPropDistance");
      // Setting an attribute again replaces its value, and the bit stays cleared.
      initBits &= ~INIT_BIT_PARTIAL_PROP_DISTANCE;
      return this;
    }

    /**
     * Initializes the value for the {@link GeoEnvWaypoint#getWaypoint() waypoint} attribute.
     * @param waypoint The value for waypoint 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder waypoint(LocationAndDirection waypoint) {
      this.waypoint = Objects.requireNonNull(waypoint, "waypoint");
      initBits &= ~INIT_BIT_WAYPOINT;
      return this;
    }

    /**
     * Initializes the value for the {@link GeoEnvWaypoint#getSunPosition() sunPosition} attribute.
     * @param sunPosition The value for sunPosition 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder sunPosition(SunPositionAtLocation sunPosition) {
      this.sunPosition = Objects.requireNonNull(sunPosition, "sunPosition");
      initBits &= ~INIT_BIT_SUN_POSITION;
      return this;
    }

    /**
     * Initializes the value for the {@link GeoEnvWaypoint#getGroundConductivity() groundConductivity} attribute.
     * @param groundConductivity The value for groundConductivity 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder groundConductivity(GroundConductivity groundConductivity) {
      this.groundConductivity = Objects.requireNonNull(groundConductivity, "groundConductivity");
      initBits &= ~INIT_BIT_GROUND_CONDUCTIVITY;
      return this;
    }

    /**
     * Initializes the value for the {@link GeoEnvWaypoint#getGeoMagneticElements() geoMagneticElements} attribute.
     * @param geoMagneticElements The value for geoMagneticElements 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder geoMagneticElements(GeoMagElements geoMagneticElements) {
      this.geoMagneticElements = Objects.requireNonNull(geoMagneticElements, "geoMagneticElements");
      initBits &= ~INIT_BIT_GEO_MAGNETIC_ELEMENTS;
      return this;
    }

    /**
     * Builds a new {@link ImmutableGeoEnvWaypoint ImmutableGeoEnvWaypoint}.
     * @return An immutable instance of GeoEnvWaypoint
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableGeoEnvWaypoint build() {
      // For example, setting only waypoint and sunPosition leaves 0x1f & ~0x2 & ~0x4 = 0x19. The
      // message then names partialPropDistance, groundConductivity and geoMagneticElements.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableGeoEnvWaypoint(
          partialPropDistance,
          waypoint,
          sunPosition,
          groundConductivity,
          geoMagneticElements);
    }

    /**
     * Missing names are listed in bit order, from lowest bit to highest.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_PARTIAL_PROP_DISTANCE) != 0) attributes.add("partialPropDistance");
      if ((initBits & INIT_BIT_WAYPOINT) != 0) attributes.add("waypoint");
      if ((initBits & INIT_BIT_SUN_POSITION) != 0) attributes.add("sunPosition");
      if ((initBits & INIT_BIT_GROUND_CONDUCTIVITY) != 0) attributes.add("groundConductivity");
      if ((initBits & INIT_BIT_GEO_MAGNETIC_ELEMENTS) != 0) attributes.add("geoMagneticElements");
      return "Cannot build GeoEnvWaypoint, some of required attributes are not set " + attributes;
    }
  }
}
