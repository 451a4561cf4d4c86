package com.landetia.ltg.common.dto.units;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

@ParametersAreNonnullByDefault
@NotThreadSafe
public final class ModifiableGeoCoordinate
    implements GeoCoordinate {
  private static final long INIT_BIT_LATITUDE = 0x1L;
  private static final long INIT_BIT_LONGITUDE = 0x2L;
  private long initBits = 0x3L;

  private Angle latitude;
  private Angle longitude;
  private Optional<Distance> altitude = Optional.empty();

  private ModifiableGeoCoordinate() {
  }

  /**
   * Creates a mutable builder for {@link GeoCoordinate GeoCoordinate}.
   * @return A new ModifiableGeoCoordinate
   */
  public static ModifiableGeoCoordinate create() {
    return new ModifiableGeoCoordinate();
  }

  /**
   * @return The value of the {@code latitude} attribute
   */
  @Override
  public final Angle getLatitude() {
    if (!latitudeIsSet()) checkRequiredAttributes();
    return latitude;
  }

  /**
   * @return The value of the {@code longitude} attribute
   */
  @Override
  public final Angle getLongitude() {
    if (!longitudeIsSet()) checkRequiredAttributes();
    return longitude;
  }

  /**
   * @return The value of the {@code altitude} attribute
   */
  @Override
  public final Optional<Distance> getAltitude() {
    return altitude;
  }

  /**
   * Clears the value of this {@code ModifiableGeoCoordinate} to have all empty/default values.
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableGeoCoordinate clear() {
    initBits = 0x3L;
    latitude = null;
    longitude = null;
    altitude = Optional.empty();
    return this;
  }

  /**
   * Fill a builder with attribute values from the provided {@code GeoCoordinate} instance.
   * Regular attribute values will be replaced with those from the given instance.
   * Absent optional values will not replace present values.
   * @param instance The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableGeoCoordinate from(GeoCoordinate instance) {
    Objects.requireNonNull(instance, "instance");
    setLatitude(instance.getLatitude());
    setLongitude(instance.getLongitude());
    Optional<Distance> altitudeOptional = instance.getAltitude();
    if (altitudeOptional.isPresent()) {
      setAltitude(altitudeOptional);
    }
    return this;
  }

  /**
   * Initializes the value for the {@link GeoCoordinate#getLatitude() latitude} attribute.
   * @param latitude The value for latitude 
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableGeoCoordinate setLatitude(Angle latitude) {
    this.latitude = Objects.requireNonNull(latitude, "latitude");
    initBits &= ~INIT_BIT_LATITUDE;
    return this;
  }

  /**
   * Initializes the value for the {@link GeoCoordinate#getLongitude() longitude} attribute.
   * @param longitude The value for longitude 
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableGeoCoordinate setLongitude(Angle longitude) {
    this.longitude = Objects.requireNonNull(longitude, "longitude");
    initBits &= ~INIT_BIT_LONGITUDE;
    return this;
  }

  /**
   * Initializes the optional value {@link GeoCoordinate#getAltitude() altitude} to altitude.
   * @param altitude The value for altitude
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableGeoCoordinate setAltitude(Distance altitude) {
    this.altitude = Optional.of(altitude);
    return this;
  }

  /**
   * Initializes the optional value {@link GeoCoordinate#getAltitude() altitude} to altitude.
   * @param altitude The value for altitude
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableGeoCoordinate setAltitude(Optional<Distance> altitude) {
    this.altitude = Objects.requireNonNull(altitude, "altitude");
    return this;
  }

  /**
   * Checks if attribute {@code latitude} is set for this builder.
   * @return A {@code boolean} value for presence of attribute  
   */
  public final boolean latitudeIsSet() {
    return (initBits & INIT_BIT_LATITUDE) == 0;
  }

  /**
   * Checks if attribute {@code longitude} is set for this builder.
   * @return A {@code boolean} value for presence of attribute  
   */
  public final boolean longitudeIsSet() {
    return (initBits & INIT_BIT_LONGITUDE) == 0;
  }

  /**
   * Sets attribute {@code latitude} to be unset.
   * @return {@code this} builder for use in a chained invocation
   */
  public final ModifiableGeoCoordinate unsetLatitude() {
    initBits |= INIT_BIT_LATITUDE;
    latitude = null;
    return this;
  }

  /**
   * Sets attribute {@code longitude} to be unset.
   * @return {@code this} builder for use in a chained invocation
   */
  public final ModifiableGeoCoordinate unsetLongitude() {
    initBits |= INIT_BIT_LONGITUDE;
    longitude = null;
    return this;
  }

  /**
   * Checks if builder is initialized with all declared attributes set.
   * @return {@code true} if this builder are initialized with all declared mandatory attributes,
   *     {@code false} otherwise
   */
  public final boolean isInitialized() {
    return initBits == 0;
  }

  private void checkRequiredAttributes() {
    if (!isInitialized()) {
      throw new IllegalStateException(formatRequiredAttributesMessage());
    }
  }

  private String formatRequiredAttributesMessage() {
    List<String> attributes = new ArrayList<>();
    if (!latitudeIsSet()) attributes.add("latitude");
    if (!longitudeIsSet()) attributes.add("longitude");
    return "GeoCoordinate in not initialized, some of the required attributes are not set " + attributes;
  }

  /**
   * Returns the created {@code ImmutableGeoCoordinate} or throws an IllegalStateException if any
   * required attributes are missing.
   * @return A new ImmutableGeoCoordinate
   */
  public final ImmutableGeoCoordinate toImmutable() {
    checkRequiredAttributes();
    return ImmutableGeoCoordinate.copyOf(this);
  }

  /**
   * This instance is equal to all instances of {@code ModifiableGeoCoordinate} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    if (!(another instanceof ModifiableGeoCoordinate)) return false;
    ModifiableGeoCoordinate other = (ModifiableGeoCoordinate) another;
    if (!isInitialized() || !other.isInitialized()) {
      return false;
    }

    return equalTo(other);
  }

  private boolean equalTo(ModifiableGeoCoordinate another) {
    return latitude.equals(another.latitude)
        && longitude.equals(another.longitude)
        && Objects.equals(altitude, another.altitude);
  }

  /**
   * Computes a hash code from attributes: {@code latitude}, {@code longitude}, {@code altitude}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + latitude.hashCode();
    h += (h << 5) + longitude.hashCode();
    h += (h << 5) + altitude.hashCode();
    return h;
  }

  /**
   * Prints the value {@code GeoCoordinate}.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ModifiableGeoCoordinate{"
        + "latitude=" + (latitudeIsSet() ? getLatitude() : "?")
        + ", longitude=" + (longitudeIsSet() ? getLongitude() : "?")
        + ", altitude=" + getAltitude()
        + "}";
  }
}
