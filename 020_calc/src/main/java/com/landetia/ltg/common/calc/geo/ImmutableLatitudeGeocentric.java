package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.dto.units.Angle;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * {@link LatitudeGeocentric} implementation with additional immutability, equals, hashCode, builder, and toString capabilities.
 * Use the builder to create immutable instances:
 * {@code ImmutableLatitudeGeocentric.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableLatitudeGeocentric implements LatitudeGeocentric {
  private final Angle latitudeGeodetic;
  private final GeodeticDatum datum;
  private final double tan;

  /**
   * latitudeGeodetic is stored before the shim runs, so tan's default can read it through the
   * accessor.
   */
  private ImmutableLatitudeGeocentric(ImmutableLatitudeGeocentric.Builder builder) {
    this.latitudeGeodetic = builder.latitudeGeodetic;
    // An explicitly set datum is put into the shim as already initialized, so the default getDatum
    // is never called. Without it, the datum comes from the default, and a null result throws.
    if (builder.datum != null) {
      initShim.datum(builder.datum);
    }
    this.datum = initShim.getDatum();
    // tan is computed only after datum is settled, so a default that reads getDatum() gets the
    // final value.
    this.tan = initShim.getTan();
    this.initShim = null;
  }

  /**
   * This is used by the with-methods. The datum is always supplied here, and tan is recomputed for
   * the new pair.
   */
  private ImmutableLatitudeGeocentric(Angle latitudeGeodetic, GeodeticDatum datum) {
    this.latitudeGeodetic = latitudeGeodetic;
    this.datum = datum;
    // Seeding the shim must come before getTan. Otherwise the shim would call the default getDatum
    // instead of using this datum.
    this.initShim.datum(this.datum);
    this.tan = initShim.getTan();
    this.initShim = null;
  }

  private transient volatile InitShim initShim = new InitShim();

  private final class InitShim {
    private static final int STAGE_INITIALIZING = -1;
    private static final int STAGE_UNINITIALIZED = 0;
    private static final int STAGE_INITIALIZED = 1;

    private GeodeticDatum datum;
    private int datumBuildStage;

    GeodeticDatum getDatum() {
      if (datumBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (datumBuildStage == STAGE_UNINITIALIZED) {
        datumBuildStage = STAGE_INITIALIZING;
        datum = Objects.requireNonNull(ImmutableLatitudeGeocentric.this.getDatumInitialize(), "datum");
        datumBuildStage = STAGE_INITIALIZED;
      }
      return datum;
    }

    /**
     * This marks datum as initialized without consulting the default, so a later getDatum returns
     * this value as it is.
     */
    void datum(GeodeticDatum datum) {
      this.datum = datum;
      datumBuildStage = STAGE_INITIALIZED;
    }

    private double tan;
    private int tanBuildStage;

    double getTan() {
      if (tanBuildStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (tanBuildStage == STAGE_UNINITIALIZED) {
        tanBuildStage = STAGE_INITIALIZING;
        tan = ImmutableLatitudeGeocentric.this.getTanInitialize();
        tanBuildStage = STAGE_INITIALIZED;
      }
      return tan;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (datumBuildStage == STAGE_INITIALIZING) attributes.add("datum");
      if (tanBuildStage == STAGE_INITIALIZING) attributes.add("tan");
      return "Cannot build LatitudeGeocentric, attribute initializers form cycle" + attributes;
    }
  }

  private GeodeticDatum getDatumInitialize() {
    return LatitudeGeocentric.super.getDatum();
  }

  /**
   * Calling through LatitudeGeocentric.super avoids this class's getTan override, which would
   * route back into the shim and report a cycle.
   */
  private double getTanInitialize() {
    return LatitudeGeocentric.super.getTan();
  }

  /**
   * geodetic latitude
   * @return the latitudeGeodetic
   */
  @Override
  public Angle getLatitudeGeodetic() {
    return latitudeGeodetic;
  }

  /**
   * Geodetic data
   * @return the datum
   */
  @Override
  public GeodeticDatum getDatum() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getDatum()
        : this.datum;
  }

  /**
   * {@code tan(geocentricLatitude)}
   * @return the tan
   */
  @Override
  public double getTan() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getTan()
        : this.tan;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LatitudeGeocentric#getLatitudeGeodetic() latitudeGeodetic} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for latitudeGeodetic
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLatitudeGeocentric withLatitudeGeodetic(Angle value) {
    if (this.latitudeGeodetic == value) return this;
    Angle newValue = Objects.requireNonNull(value, "latitudeGeodetic");
    // A reference comparison decides whether a copy is needed. The copy keeps the datum and
    // recomputes tan.
    return new ImmutableLatitudeGeocentric(newValue, this.datum);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LatitudeGeocentric#getDatum() datum} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for datum
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLatitudeGeocentric withDatum(GeodeticDatum value) {
    if (this.datum == value) return this;
    GeodeticDatum newValue = Objects.requireNonNull(value, "datum");
    return new ImmutableLatitudeGeocentric(this.latitudeGeodetic, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLatitudeGeocentric} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableLatitudeGeocentric
        && equalTo((ImmutableLatitudeGeocentric) another);
  }

  /**
   * cos, sin and latitude are lazy caches, so they are left out of equals, hashCode and toString.
   */
  private boolean equalTo(ImmutableLatitudeGeocentric another) {
    return latitudeGeodetic.equals(another.latitudeGeodetic)
        && datum.equals(another.datum)
        && Double.doubleToLongBits(tan) == Double.doubleToLongBits(another.tan);
  }

  /**
   * Computes a hash code from attributes: {@code latitudeGeodetic}, {@code datum}, {@code tan}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + latitudeGeodetic.hashCode();
    h += (h << 5) + datum.hashCode();
    h += (h << 5) + Double.hashCode(tan);
    return h;
  }

  /**
   * Prints the immutable value {@code LatitudeGeocentric} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "LatitudeGeocentric{"
        + "latitudeGeodetic=" + latitudeGeodetic
        + ", datum=" + datum
        + ", tan=" + tan
        + "}";
  }

  /**
   * This holds one bit per lazily cached value: cos, sin and latitude. Each value is computed on
   * first call, not in the constructor.
   */
  private volatile long lazyInitBitmap;

  private static final long COS_LAZY_INIT_BIT = 0x1L;
  private double cos;

  /**
   * {@code cos(geocentricLatitude)}
   * @return the cos
   */
  @Override
  public double getCos() {
    // The first check needs no lock. The second check under the lock stops two threads from both
    // computing the value.
    if ((lazyInitBitmap & COS_LAZY_INIT_BIT) == 0) {
      // The lock is the instance itself, so outside code that synchronizes on this object can
      // block these getters.
      synchronized (this) {
        if ((lazyInitBitmap & COS_LAZY_INIT_BIT) == 0) {
          this.cos = LatitudeGeocentric.super.getCos();
          // The bit is set after the field is written. The volatile write then makes the plain
          // field visible to any thread that later sees the bit. With the order reversed, such a
          // thread could read 0.0.
          lazyInitBitmap |= COS_LAZY_INIT_BIT;
        }
      }
    }
    return cos;
  }

  private static final long SIN_LAZY_INIT_BIT = 0x2L;
  private double sin;

  /**
   * {@code sin(geocentricLatitude)}
   * @return the sin
   */
  @Override
  public double getSin() {
    if ((lazyInitBitmap & SIN_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & SIN_LAZY_INIT_BIT) == 0) {
          this.sin = LatitudeGeocentric.super.getSin();
          lazyInitBitmap |= SIN_LAZY_INIT_BIT;
        }
      }
    }
    return sin;
  }

  private static final long LATITUDE_LAZY_INIT_BIT = 0x4L;
  private Angle latitude;

  /**
   * {@code atan(getTan())}
   * @return the latitude
   */
  @Override
  public Angle getLatitude() {
    if ((lazyInitBitmap & LATITUDE_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & LATITUDE_LAZY_INIT_BIT) == 0) {
          // If the default returns null, a NullPointerException is thrown and the bit stays clear,
          // so the next call tries again.
          this.latitude = Objects.requireNonNull(LatitudeGeocentric.super.getLatitude(), "latitude");
          lazyInitBitmap |= LATITUDE_LAZY_INIT_BIT;
        }
      }
    }
    return latitude;
  }

  /**
   * Creates an immutable copy of a {@link LatitudeGeocentric} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LatitudeGeocentric instance
   */
  public static ImmutableLatitudeGeocentric copyOf(LatitudeGeocentric instance) {
    if (instance instanceof ImmutableLatitudeGeocentric) {
      return (ImmutableLatitudeGeocentric) instance;
    }
    return ImmutableLatitudeGeocentric.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLatitudeGeocentric ImmutableLatitudeGeocentric}.
   * <pre>
   * ImmutableLatitudeGeocentric.builder()
   *    .latitudeGeodetic(com.landetia.ltg.common.dto.units.Angle) // required {@link LatitudeGeocentric#getLatitudeGeodetic() latitudeGeodetic}
   *    .datum(com.landetia.ltg.common.calc.geo.GeodeticDatum) // optional {@link LatitudeGeocentric#getDatum() datum}
   *    .build();
   * </pre>
   * @return A new ImmutableLatitudeGeocentric builder
   */
  public static ImmutableLatitudeGeocentric.Builder builder() {
    return new ImmutableLatitudeGeocentric.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableLatitudeGeocentric ImmutableLatitudeGeocentric}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_LATITUDE_GEODETIC = 0x1L;
    /**
     * Only latitudeGeodetic is required. datum has no bit, because the default supplies it when it
     * is unset.
     */
    private long initBits = 0x1L;

    private @Nullable Angle latitudeGeodetic;
    private @Nullable GeodeticDatum datum;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code LatitudeGeocentric} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(LatitudeGeocentric instance) {
      Objects.requireNonNull(instance, "instance");
      latitudeGeodetic(instance.getLatitudeGeodetic());
      datum(instance.getDatum());
      return this;
    }

    /**
     * Initializes the value for the {@link LatitudeGeocentric#getLatitudeGeodetic() latitudeGeodetic} attribute.
     * @param latitudeGeodetic The value for latitudeGeodetic 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder latitudeGeodetic(Angle latitudeGeodetic) {
      this.latitudeGeodetic = Objects.requireNonNull(latitudeGeodetic, "latitudeGeodetic");
      initBits &= ~INIT_BIT_LATITUDE_GEODETIC;
      return this;
    }

    /**
     * Initializes the value for the {@link LatitudeGeocentric#getDatum() datum} attribute.
     * @param datum The value for datum 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder datum(GeodeticDatum datum) {
      // Null is rejected here. Leaving datum unset is the only way to fall back to the default.
      this.datum = Objects.requireNonNull(datum, "datum");
      return this;
    }

    /**
     * Builds a new {@link ImmutableLatitudeGeocentric ImmutableLatitudeGeocentric}.
     * @return An immutable instance of LatitudeGeocentric
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableLatitudeGeocentric build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // The builder itself is passed in, so the constructor can tell whether datum was set.
      return new ImmutableLatitudeGeocentric(this);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_LATITUDE_GEODETIC) != 0) attributes.add("latitudeGeodetic");
      return "Cannot build LatitudeGeocentric, some of required attributes are not set " + attributes;
    }
  }
}
