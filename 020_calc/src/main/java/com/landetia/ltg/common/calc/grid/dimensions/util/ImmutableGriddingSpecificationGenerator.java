package com.landetia.ltg.common.calc.grid.dimensions.util;

import com.landetia.ds.ltg.util.FieldNameEnum;
import com.landetia.ltg.common.calc.geometry.grid.UniformSampledInterval;
import com.landetia.ltg.common.calc.grid.dimensions.GriddingSpecification;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.LocationRecord;
import com.landetia.ltg.common.dto.units.SourceSignalRecord;
import com.landetia.ltg.common.dto.units.TimeRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link GriddingSpecificationGenerator}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableGriddingSpecificationGenerator.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableGriddingSpecificationGenerator<T extends LocationRecord & TimeRecord & SourceSignalRecord>
                implements GriddingSpecificationGenerator<T> {
  private final Map<FieldNameEnum, UniformSampledInterval> dimensionMap;
  private final boolean isGeoCaptureEnabled;
  private final Distance geoCaptureRadius;
  private final GriddingSpecification<T> griddingSpecification;

  /**
   * Private, so instances come only from the builder or the with* copies.
   */
  private ImmutableGriddingSpecificationGenerator(
      Map<FieldNameEnum, UniformSampledInterval> dimensionMap,
      boolean isGeoCaptureEnabled,
      Distance geoCaptureRadius) {
    this.dimensionMap = dimensionMap;
    this.isGeoCaptureEnabled = isGeoCaptureEnabled;
    this.geoCaptureRadius = geoCaptureRadius;
    // The specification is derived once here, so every build() and with* call reruns the
    // derivation. The IllegalArgumentException for geo-capture without both latitude and longitude
    // comes out of those calls.
    this.griddingSpecification = Objects.requireNonNull(GriddingSpecificationGenerator.super.getGriddingSpecification(), "griddingSpecification");
  }

  /**
   * 
   * @return Mapping from dimension axis id to grid interval of standard dimension 
   *           
   */
  @Override
  public Map<FieldNameEnum, UniformSampledInterval> getDimensionMap() {
    return dimensionMap;
  }

  @Override
  public boolean isGeoCaptureEnabled() {
    return isGeoCaptureEnabled;
  }

  @Override
  public Distance getGeoCaptureRadius() {
    return geoCaptureRadius;
  }

  /**
   * 
   * @return {@link GriddingSpecification}
   */
  @Override
  public GriddingSpecification<T> getGriddingSpecification() {
    return griddingSpecification;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GriddingSpecificationGenerator#getDimensionMap() dimensionMap} map.
   * <p>A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param entries The entries to be added to the dimensionMap map
   * @return A modified copy of {@code this} object
   */
  public final ImmutableGriddingSpecificationGenerator<T> withDimensionMap(Map<FieldNameEnum, ? extends UniformSampledInterval> entries) {
    // Only the very same map reference returns this. An equal map with a different identity still
    // builds a new instance and derives the specification again.
    if (this.dimensionMap == entries) return this;
    // Null values are rejected here. A null key makes the EnumMap copy throw NullPointerException,
    // and an empty argument yields an empty dimension map.
    Map<FieldNameEnum, UniformSampledInterval> newValue = createUnmodifiableEnumMap(true, false, entries);
    return new ImmutableGriddingSpecificationGenerator<>(newValue, this.isGeoCaptureEnabled, this.geoCaptureRadius);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GriddingSpecificationGenerator#isGeoCaptureEnabled() isGeoCaptureEnabled} attribute.
   * A shallow reference equality check is used on primitive value to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isGeoCaptureEnabled
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGriddingSpecificationGenerator<T> withIsGeoCaptureEnabled(boolean value) {
    // The same boolean returns this without deriving again. Any change rebuilds and may throw from
    // the latitude/longitude check.
    if (this.isGeoCaptureEnabled == value) return this;
    return new ImmutableGriddingSpecificationGenerator<>(this.dimensionMap, value, this.geoCaptureRadius);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GriddingSpecificationGenerator#getGeoCaptureRadius() geoCaptureRadius} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for geoCaptureRadius
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGriddingSpecificationGenerator<T> withGeoCaptureRadius(Distance value) {
    // The reference check runs before the null check, so passing the current radius returns this
    // at once. An equal but distinct Distance still produces a copy.
    if (this.geoCaptureRadius == value) return this;
    Distance newValue = Objects.requireNonNull(value, "geoCaptureRadius");
    return new ImmutableGriddingSpecificationGenerator<>(this.dimensionMap, this.isGeoCaptureEnabled, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableGriddingSpecificationGenerator} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableGriddingSpecificationGenerator
        && equalTo((ImmutableGriddingSpecificationGenerator<?>) another);
  }

  private boolean equalTo(ImmutableGriddingSpecificationGenerator<?> another) {
    // The derived specification is compared as well, so equality also depends on
    // GriddingSpecification.equals.
    return dimensionMap.equals(another.dimensionMap)
        && isGeoCaptureEnabled == another.isGeoCaptureEnabled
        && geoCaptureRadius.equals(another.geoCaptureRadius)
        && griddingSpecification.equals(another.griddingSpecification);
  }

  /**
   * Computes a hash code from attributes: {@code dimensionMap}, {@code isGeoCaptureEnabled}, {@code geoCaptureRadius}, {@code griddingSpecification}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + field hash, starting from 5381; the first step gives 177573
    // plus the map's hash. Int overflow wraps around.
    int h = 5381;
    h += (h << 5) + dimensionMap.hashCode();
    h += (h << 5) + Boolean.hashCode(isGeoCaptureEnabled);
    h += (h << 5) + geoCaptureRadius.hashCode();
    h += (h << 5) + griddingSpecification.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GriddingSpecificationGenerator} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "GriddingSpecificationGenerator"
        + "{dimensionMap=" + dimensionMap
        + ", isGeoCaptureEnabled=" + isGeoCaptureEnabled
        + ", geoCaptureRadius=" + geoCaptureRadius
        + ", griddingSpecification=" + griddingSpecification
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link GriddingSpecificationGenerator} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param <T> the record type parameter of the {@code GriddingSpecificationGenerator}
   * @param instance The instance to copy
   * @return A copied immutable GriddingSpecificationGenerator instance
   */
  public static <T extends LocationRecord & TimeRecord & SourceSignalRecord> ImmutableGriddingSpecificationGenerator<T> copyOf(GriddingSpecificationGenerator<T> instance) {
    // An existing immutable instance is returned as is. Any other implementation is copied through
    // the builder, which rejects null map entries and a null radius.
    if (instance instanceof ImmutableGriddingSpecificationGenerator<?>) {
      return (ImmutableGriddingSpecificationGenerator<T>) instance;
    }
    return ImmutableGriddingSpecificationGenerator.<T>builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGriddingSpecificationGenerator ImmutableGriddingSpecificationGenerator}.
   * @param <T> the record type parameter of the {@code GriddingSpecificationGenerator}
   * @return A new ImmutableGriddingSpecificationGenerator builder
   */
  public static <T extends LocationRecord & TimeRecord & SourceSignalRecord> ImmutableGriddingSpecificationGenerator.Builder<T> builder() {
    return new ImmutableGriddingSpecificationGenerator.Builder<>();
  }

  /**
   * Builds instances of type {@link ImmutableGriddingSpecificationGenerator ImmutableGriddingSpecificationGenerator}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   * @param <T> the record type parameter of the {@code GriddingSpecificationGenerator}
   */
  @NotThreadSafe
  public static final class Builder<T extends LocationRecord & TimeRecord & SourceSignalRecord> {
    /**
     * Each required attribute owns one bit in initBits, and 0x3 means both are unset. Setters
     * clear their bit, so setting only the radius leaves 0x1 and build() reports
     * isGeoCaptureEnabled.
     */
    private static final long INIT_BIT_IS_GEO_CAPTURE_ENABLED = 0x1L;
    private static final long INIT_BIT_GEO_CAPTURE_RADIUS = 0x2L;
    private long initBits = 0x3L;

    /**
     * The dimension map has no init bit, so it may stay empty; copying an empty EnumMap in build()
     * does not throw.
     */
    private EnumMap<FieldNameEnum, UniformSampledInterval> dimensionMap = new EnumMap<FieldNameEnum, UniformSampledInterval>(FieldNameEnum.class);
    private boolean isGeoCaptureEnabled;
    private @Nullable Distance geoCaptureRadius;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code GriddingSpecificationGenerator} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> from(GriddingSpecificationGenerator<T> instance) {
      // Map entries from the instance are merged into any already put; the two scalar attributes
      // are overwritten.
      Objects.requireNonNull(instance, "instance");
      putAllDimensionMap(instance.getDimensionMap());
      isGeoCaptureEnabled(instance.isGeoCaptureEnabled());
      geoCaptureRadius(instance.getGeoCaptureRadius());
      return this;
    }

    /**
     * Put one entry to the {@link GriddingSpecificationGenerator#getDimensionMap() dimensionMap} map.
     * @param key The key in the dimensionMap map
     * @param value The associated value in the dimensionMap map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> putDimensionMap(FieldNameEnum key, UniformSampledInterval value) {
      this.dimensionMap.put(
          Objects.requireNonNull(key, "dimensionMap key"),
          Objects.requireNonNull(value, "dimensionMap value"));
      return this;
    }

    /**
     * Put one entry to the {@link GriddingSpecificationGenerator#getDimensionMap() dimensionMap} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> putDimensionMap(Map.Entry<FieldNameEnum, ? extends UniformSampledInterval> entry) {
      FieldNameEnum k = entry.getKey();
      UniformSampledInterval v = entry.getValue();
      this.dimensionMap.put(
          Objects.requireNonNull(k, "dimensionMap key"),
          Objects.requireNonNull(v, "dimensionMap value"));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link GriddingSpecificationGenerator#getDimensionMap() dimensionMap} map. Nulls are not permitted
     * @param dimensionMap The entries that will be used to for the map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> dimensionMap(Map<FieldNameEnum, ? extends UniformSampledInterval> dimensionMap) {
      // Clears first, unlike putAllDimensionMap, so this replaces the map rather than merging into
      // it.
      this.dimensionMap.clear();
      return putAllDimensionMap(dimensionMap);
    }

    /**
     * Put all mappings from the specified map as entries to {@link GriddingSpecificationGenerator#getDimensionMap() dimensionMap} map. Nulls are not permitted
     * @param dimensionMap The entries that will be added to the dimensionMap map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> putAllDimensionMap(Map<FieldNameEnum, ? extends UniformSampledInterval> dimensionMap) {
      // A null key or value fails mid-loop, leaving entries put before it in the builder.
      for (Map.Entry<FieldNameEnum, ? extends UniformSampledInterval> entry : dimensionMap.entrySet()) {
        FieldNameEnum k = entry.getKey();
        UniformSampledInterval v = entry.getValue();
        this.dimensionMap.put(
            Objects.requireNonNull(k, "dimensionMap key"),
            Objects.requireNonNull(v, "dimensionMap value"));
      }
      return this;
    }

    /**
     * Initializes the value for the {@link GriddingSpecificationGenerator#isGeoCaptureEnabled() isGeoCaptureEnabled} attribute.
     * @param isGeoCaptureEnabled The value for isGeoCaptureEnabled 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> isGeoCaptureEnabled(boolean isGeoCaptureEnabled) {
      this.isGeoCaptureEnabled = isGeoCaptureEnabled;
      initBits &= ~INIT_BIT_IS_GEO_CAPTURE_ENABLED;
      return this;
    }

    /**
     * Initializes the value for the {@link GriddingSpecificationGenerator#getGeoCaptureRadius() geoCaptureRadius} attribute.
     * @param geoCaptureRadius The value for geoCaptureRadius 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> geoCaptureRadius(Distance geoCaptureRadius) {
      this.geoCaptureRadius = Objects.requireNonNull(geoCaptureRadius, "geoCaptureRadius");
      initBits &= ~INIT_BIT_GEO_CAPTURE_RADIUS;
      return this;
    }

    /**
     * Builds a new {@link ImmutableGriddingSpecificationGenerator ImmutableGriddingSpecificationGenerator}.
     * @return An immutable instance of GriddingSpecificationGenerator
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableGriddingSpecificationGenerator<T> build() {
      // Any set bit means a required attribute was never set, even a boolean whose default false
      // would otherwise look valid.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // Nulls were already rejected by the put methods, so no null check is requested here.
      return new ImmutableGriddingSpecificationGenerator<>(createUnmodifiableEnumMap(false, false, dimensionMap), isGeoCaptureEnabled, geoCaptureRadius);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_IS_GEO_CAPTURE_ENABLED) != 0) attributes.add("isGeoCaptureEnabled");
      if ((initBits & INIT_BIT_GEO_CAPTURE_RADIUS) != 0) attributes.add("geoCaptureRadius");
      return "Cannot build GriddingSpecificationGenerator, some of required attributes are not set " + attributes;
    }
  }

  /**
   * Copies into a new EnumMap and wraps it unmodifiable, so later changes to the argument do not
   * reach the instance. An empty argument yields an empty unmodifiable map, since the EnumMap copy
   * constructor throws IllegalArgumentException for an empty map that is not itself an EnumMap.
   */
  private static <K extends Enum<K>, V> Map<K, V> createUnmodifiableEnumMap(boolean checkNulls, boolean skipNulls, Map<K, ? extends V> map) {
    if (map.isEmpty()) return Collections.emptyMap();
    EnumMap<K, V> enumMap = new EnumMap<>(map);
    if (checkNulls || skipNulls) {
      Iterator<? extends V> it = map.values().iterator();
      while (it.hasNext()) {
        V v = it.next();
        if (checkNulls) {
          Objects.requireNonNull(v, "value");
        } else if (skipNulls && v == null) {
          it.remove();
        }
      }
    }
    return Collections.unmodifiableMap(enumMap);
  }
}
