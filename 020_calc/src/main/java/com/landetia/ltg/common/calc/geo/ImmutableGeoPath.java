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
 * Immutable implementation of {@link GeoPath}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableGeoPath.builder()}.
 * @see GeoPath
 */
@SuppressWarnings("all")
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableGeoPath implements GeoPath {
  /**
   * All three attributes are supplied by the caller. distance is stored as given and is not
   * derived from start and end, so nothing here keeps it consistent with them.
   */
  private final LocationAndDirection start;
  private final LocationAndDirection end;
  private final Distance distance;

  /**
   * This constructor does no null checks. build() and the with-methods pass it only values they
   * have already checked.
   */
  private ImmutableGeoPath(LocationAndDirection start, LocationAndDirection end, Distance distance) {
    this.start = start;
    this.end = end;
    this.distance = distance;
  }

  /**
   * @return The value of the {@code start} attribute
   */
  @Override
  public LocationAndDirection getStart() {
    return start;
  }

  /**
   * @return The value of the {@code end} attribute
   */
  @Override
  public LocationAndDirection getEnd() {
    return end;
  }

  /**
   * @return The value of the {@code distance} attribute
   */
  @Override
  public Distance getDistance() {
    return distance;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GeoPath#getStart() start} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for start
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGeoPath withStart(LocationAndDirection value) {
    // The identity check comes first, then the null check. withStart and withEnd keep the current
    // distance, so a caller that changes an endpoint must update distance separately if it should
    // match.
    if (this.start == value) return this;
    LocationAndDirection newValue = Objects.requireNonNull(value, "start");
    return new ImmutableGeoPath(newValue, this.end, this.distance);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GeoPath#getEnd() end} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for end
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGeoPath withEnd(LocationAndDirection value) {
    if (this.end == value) return this;
    LocationAndDirection newValue = Objects.requireNonNull(value, "end");
    return new ImmutableGeoPath(this.start, newValue, this.distance);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GeoPath#getDistance() distance} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for distance
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGeoPath withDistance(Distance value) {
    if (this.distance == value) return this;
    Distance newValue = Objects.requireNonNull(value, "distance");
    return new ImmutableGeoPath(this.start, this.end, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableGeoPath} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableGeoPath
        && equalTo((ImmutableGeoPath) another);
  }

  private boolean equalTo(ImmutableGeoPath another) {
    // Equality delegates to each attribute's equals. All three fields are non-null after
    // construction, so no null handling is needed.
    return start.equals(another.start)
        && end.equals(another.end)
        && distance.equals(another.distance);
  }

  /**
   * Computes a hash code from attributes: {@code start}, {@code end}, {@code distance}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // This uses the same h * 33 + v scheme starting at 5381, over the same three fields that
    // equalTo compares, so equal paths hash alike.
    int h = 5381;
    h += (h << 5) + start.hashCode();
    h += (h << 5) + end.hashCode();
    h += (h << 5) + distance.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GeoPath} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "GeoPath{"
        + "start=" + start
        + ", end=" + end
        + ", distance=" + distance
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link GeoPath} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The GeoPath instance to copy
   * @return A copied immutable GeoPath instance
   */
  public static ImmutableGeoPath copyOf(GeoPath instance) {
    // The argument is returned itself when it is already an ImmutableGeoPath. Any other GeoPath
    // must return non-null start, end and distance, or from() throws NullPointerException.
    if (instance instanceof ImmutableGeoPath) {
      return (ImmutableGeoPath) instance;
    }
    return ImmutableGeoPath.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGeoPath ImmutableGeoPath}.
   * <pre>
   * ImmutableGeoPath.builder()
   *    .start(com.landetia.ltg.common.calc.geo.LocationAndDirection) // required {@link GeoPath#getStart() start}
   *    .end(com.landetia.ltg.common.calc.geo.LocationAndDirection) // required {@link GeoPath#getEnd() end}
   *    .distance(com.landetia.ltg.common.dto.units.Distance) // required {@link GeoPath#getDistance() distance}
   *    .build();
   * </pre>
   * @return A new ImmutableGeoPath builder
   */
  public static ImmutableGeoPath.Builder builder() {
    return new ImmutableGeoPath.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableGeoPath ImmutableGeoPath}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_START = 0x1L;
    private static final long INIT_BIT_END = 0x2L;
    private static final long INIT_BIT_DISTANCE = 0x4L;
    /**
     * 0x7 has the bits for start (0x1), end (0x2) and distance (0x4) set, and each setter clears
     * its own bit. Setting an attribute twice is allowed and keeps the last value.
     */
    private long initBits = 0x7L;

    private @Nullable LocationAndDirection start;
    private @Nullable LocationAndDirection end;
    private @Nullable Distance distance;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code GeoPath} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(GeoPath instance) {
      Objects.requireNonNull(instance, "instance");
      start(instance.getStart());
      end(instance.getEnd());
      distance(instance.getDistance());
      return this;
    }

    /**
     * Initializes the value for the {@link GeoPath#getStart() start} attribute.
     * @param start The value for start
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder start(LocationAndDirection start) {
      this.start = Objects.requireNonNull(start, "start");
      initBits &= ~INIT_BIT_START;
      return this;
    }

    /**
     * Initializes the value for the {@link GeoPath#getEnd() end} attribute.
     * @param end The value for end
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder end(LocationAndDirection end) {
      this.end = Objects.requireNonNull(end, "end");
      initBits &= ~INIT_BIT_END;
      return this;
    }

    /**
     * Initializes the value for the {@link GeoPath#getDistance() distance} attribute.
     * @param distance The value for distance
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder distance(Distance distance) {
      this.distance = Objects.requireNonNull(distance, "distance");
      initBits &= ~INIT_BIT_DISTANCE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableGeoPath ImmutableGeoPath}.
     * @return An immutable instance of GeoPath
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableGeoPath build() {
      // A nonzero remainder lists every unset attribute. For example, initBits 0x5 reports [start,
      // distance].
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableGeoPath(start, end, distance);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_START) != 0) attributes.add("start");
      if ((initBits & INIT_BIT_END) != 0) attributes.add("end");
      if ((initBits & INIT_BIT_DISTANCE) != 0) attributes.add("distance");
      return "Cannot build GeoPath, some of required attributes are not set " + attributes;
    }
  }
}
