package com.landetia.ltg.common.calc.geo;

import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link GeoCoordinateECEF}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableGeoCoordinateECEF.builder()}.
 * <p>
 * Note that {@code geodetic} is a required attribute and is specified with the
 * {@link ImmutableGeoCoordinateECEF.Builder#geodetic(GeoCoordinate) ImmutableGeoCoordinateECEF.Builder.geodetic(GeoCoordinate)} method.
 * @see GeoCoordinateECEF
 */
@SuppressWarnings("all")
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableGeoCoordinateECEF implements GeoCoordinateECEF {
  /**
   * geodetic is the only attribute a caller must supply. Every other field holds either the
   * builder's datum or a value computed once during construction and never changed afterwards.
   */
  private final GeoCoordinate geodetic;
  private final GeodeticDatum datum;
  private final double sinPhi;
  private final double cosPhi;
  private final double sinLambda;
  private final double cosLambda;
  private final Distance primeVerticalRadius;
  private final double x;
  private final double y;
  private final double z;

  /**
   * This constructor is used by build(). geodetic is assigned before any shim getter runs, so an
   * initializer that reads getGeodetic() sees the caller's value, not null.
   */
  private ImmutableGeoCoordinateECEF(Builder builder) {
    this.geodetic = builder.geodetic;
    // A datum given to the builder seeds the shim and marks it initialized, so the interface
    // default for datum is never consulted. Without one, the getDatum() call below falls back to
    // that default.
    if (builder.datum != null) {
      initShim.datum(builder.datum);
    }


    // Each shim getter computes its value on first request and caches it. While the shim is
    // non-null the public accessors route to it. An initializer can therefore ask for an attribute
    // not yet assigned here and get it computed on demand, so the order of these assignments does
    // not change the results.
    this.datum = initShim.getDatum();
    this.sinPhi = initShim.getSinPhi();
    this.cosPhi = initShim.getCosPhi();
    this.sinLambda = initShim.getSinLambda();
    this.cosLambda = initShim.getCosLambda();
    this.primeVerticalRadius = initShim.getPrimeVerticalRadius();
    this.x = initShim.getX();
    this.y = initShim.getY();
    this.z = initShim.getZ();
    // This must stay last. Once the shim is null the accessors read the final fields, and any
    // field still unassigned would read as 0.0 or null.
    this.initShim = null;
  }

  /**
   * This constructor is used by withGeodetic and withDatum. Both arguments are already non-null.
   * Every derived value is recomputed from them rather than carried over from the source instance.
   */
  private ImmutableGeoCoordinateECEF(
      GeoCoordinate geodetic,
      GeodeticDatum datum) {
    this.geodetic = geodetic;
    this.datum = datum;
    // Seeding the shim stops the datum initializer from running and replacing the value passed in.
    this.initShim.datum(this.datum);
    this.sinPhi = initShim.getSinPhi();
    this.cosPhi = initShim.getCosPhi();
    this.sinLambda = initShim.getSinLambda();
    this.cosLambda = initShim.getCosLambda();
    this.primeVerticalRadius = initShim.getPrimeVerticalRadius();
    this.x = initShim.getX();
    this.y = initShim.getY();
    this.z = initShim.getZ();
    this.initShim = null;
  }

  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  /**
   * This field is non-null only while a constructor runs. Java runs this field initializer before
   * either constructor body, so the shim is always present there. Because the field is volatile,
   * the null written at the end of construction is visible to accessors on other threads.
   */
  private transient volatile InitShim initShim = new InitShim();

  /**
   * InitShim evaluates the attributes that have defaults, lazily and once per instance. Each
   * attribute moves from UNINITIALIZED to INITIALIZING to INITIALIZED. Meeting INITIALIZING again
   * means an initializer needed, directly or indirectly, the value it is computing, so
   * IllegalStateException is thrown instead of recursing until the stack overflows.
   */
  private final class InitShim {
    private GeodeticDatum datum;
    private int datumBuildStage = STAGE_UNINITIALIZED;

    GeodeticDatum getDatum() {
      // requireNonNull rejects a null default, so this getter never yields null. If the
      // initializer throws, the stage stays INITIALIZING and the exception escapes the
      // constructor.
      if (datumBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (datumBuildStage == STAGE_UNINITIALIZED) {
        datumBuildStage = STAGE_INITIALIZING;
        this.datum = Objects.requireNonNull(ImmutableGeoCoordinateECEF.this.getDatumInitialize(), "datum");
        datumBuildStage = STAGE_INITIALIZED;
      }
      return this.datum;
    }

    /**
     * This sets an explicit value from the builder or the copy constructor; no initializer runs
     * for datum afterwards.
     */
    void datum(GeodeticDatum datum) {
      this.datum = datum;
      datumBuildStage = STAGE_INITIALIZED;
    }
    private double sinPhi;
    private int sinPhiBuildStage = STAGE_UNINITIALIZED;

    /**
     * The double attributes get no validation, so a NaN or infinity from an initializer is stored
     * as is.
     */
    double getSinPhi() {
      if (sinPhiBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (sinPhiBuildStage == STAGE_UNINITIALIZED) {
        sinPhiBuildStage = STAGE_INITIALIZING;
        this.sinPhi = ImmutableGeoCoordinateECEF.this.getSinPhiInitialize();
        sinPhiBuildStage = STAGE_INITIALIZED;
      }
      return this.sinPhi;
    }
    private double cosPhi;
    private int cosPhiBuildStage = STAGE_UNINITIALIZED;

    double getCosPhi() {
      if (cosPhiBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (cosPhiBuildStage == STAGE_UNINITIALIZED) {
        cosPhiBuildStage = STAGE_INITIALIZING;
        this.cosPhi = ImmutableGeoCoordinateECEF.this.getCosPhiInitialize();
        cosPhiBuildStage = STAGE_INITIALIZED;
      }
      return this.cosPhi;
    }
    private double sinLambda;
    private int sinLambdaBuildStage = STAGE_UNINITIALIZED;

    double getSinLambda() {
      if (sinLambdaBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (sinLambdaBuildStage == STAGE_UNINITIALIZED) {
        sinLambdaBuildStage = STAGE_INITIALIZING;
        this.sinLambda = ImmutableGeoCoordinateECEF.this.getSinLambdaInitialize();
        sinLambdaBuildStage = STAGE_INITIALIZED;
      }
      return this.sinLambda;
    }
    private double cosLambda;
    private int cosLambdaBuildStage = STAGE_UNINITIALIZED;

    double getCosLambda() {
      if (cosLambdaBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (cosLambdaBuildStage == STAGE_UNINITIALIZED) {
        cosLambdaBuildStage = STAGE_INITIALIZING;
        this.cosLambda = ImmutableGeoCoordinateECEF.this.getCosLambdaInitialize();
        cosLambdaBuildStage = STAGE_INITIALIZED;
      }
      return this.cosLambda;
    }
    private Distance primeVerticalRadius;
    private int primeVerticalRadiusBuildStage = STAGE_UNINITIALIZED;

    Distance getPrimeVerticalRadius() {
      if (primeVerticalRadiusBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (primeVerticalRadiusBuildStage == STAGE_UNINITIALIZED) {
        primeVerticalRadiusBuildStage = STAGE_INITIALIZING;
        // As with datum, a null radius from the initializer is rejected.
        this.primeVerticalRadius = Objects.requireNonNull(ImmutableGeoCoordinateECEF.this.getPrimeVerticalRadiusInitialize(), "primeVerticalRadius");
        primeVerticalRadiusBuildStage = STAGE_INITIALIZED;
      }
      return this.primeVerticalRadius;
    }
    private double x;
    private int xBuildStage = STAGE_UNINITIALIZED;

    double getX() {
      if (xBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (xBuildStage == STAGE_UNINITIALIZED) {
        xBuildStage = STAGE_INITIALIZING;
        this.x = ImmutableGeoCoordinateECEF.this.getXInitialize();
        xBuildStage = STAGE_INITIALIZED;
      }
      return this.x;
    }
    private double y;
    private int yBuildStage = STAGE_UNINITIALIZED;

    double getY() {
      if (yBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (yBuildStage == STAGE_UNINITIALIZED) {
        yBuildStage = STAGE_INITIALIZING;
        this.y = ImmutableGeoCoordinateECEF.this.getYInitialize();
        yBuildStage = STAGE_INITIALIZED;
      }
      return this.y;
    }
    private double z;
    private int zBuildStage = STAGE_UNINITIALIZED;

    double getZ() {
      if (zBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (zBuildStage == STAGE_UNINITIALIZED) {
        zBuildStage = STAGE_INITIALIZING;
        this.z = ImmutableGeoCoordinateECEF.this.getZInitialize();
        zBuildStage = STAGE_INITIALIZED;
      }
      return this.z;
    }
    /**
     * This lists every attribute currently mid-computation, in field order. For example, if x's
     * initializer asks for datum and datum's asks for x, the message ends with [datum, x].
     */
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (datumBuildStage == STAGE_INITIALIZING) attributes.add("datum");
      if (sinPhiBuildStage == STAGE_INITIALIZING) attributes.add("sinPhi");
      if (cosPhiBuildStage == STAGE_INITIALIZING) attributes.add("cosPhi");
      if (sinLambdaBuildStage == STAGE_INITIALIZING) attributes.add("sinLambda");
      if (cosLambdaBuildStage == STAGE_INITIALIZING) attributes.add("cosLambda");
      if (primeVerticalRadiusBuildStage == STAGE_INITIALIZING) attributes.add("primeVerticalRadius");
      if (xBuildStage == STAGE_INITIALIZING) attributes.add("x");
      if (yBuildStage == STAGE_INITIALIZING) attributes.add("y");
      if (zBuildStage == STAGE_INITIALIZING) attributes.add("z");
      return "Cannot build GeoCoordinateECEF, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * This calls the interface default directly. Calling this.getDatum() would route back into the
   * shim while the stage is INITIALIZING and report a cycle.
   */
  private GeodeticDatum getDatumInitialize() {
    return GeoCoordinateECEF.super.getDatum();
  }

  private double getSinPhiInitialize() {
    return GeoCoordinateECEF.super.getSinPhi();
  }

  private double getCosPhiInitialize() {
    return GeoCoordinateECEF.super.getCosPhi();
  }

  private double getSinLambdaInitialize() {
    return GeoCoordinateECEF.super.getSinLambda();
  }

  private double getCosLambdaInitialize() {
    return GeoCoordinateECEF.super.getCosLambda();
  }

  private Distance getPrimeVerticalRadiusInitialize() {
    return GeoCoordinateECEF.super.getPrimeVerticalRadius();
  }

  private double getXInitialize() {
    return GeoCoordinateECEF.super.getX();
  }

  private double getYInitialize() {
    return GeoCoordinateECEF.super.getY();
  }

  private double getZInitialize() {
    return GeoCoordinateECEF.super.getZ();
  }

  /**
   * @return The value of the {@code geodetic} attribute
   */
  @Override
  public GeoCoordinate getGeodetic() {
    return geodetic;
  }

  /**
   * @return The value of the {@code datum} attribute
   */
  @Override
  public GeodeticDatum getDatum() {
    // The volatile field is read once, so the null test and the use that follows see the same
    // reference. During construction the value comes from the shim; afterwards it comes from the
    // final field.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getDatum()
        : this.datum;
  }

  /**
   * @return The value of the {@code sinPhi} attribute
   */
  @Override
  public double getSinPhi() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getSinPhi()
        : this.sinPhi;
  }

  /**
   * @return The value of the {@code cosPhi} attribute
   */
  @Override
  public double getCosPhi() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getCosPhi()
        : this.cosPhi;
  }

  /**
   * @return The value of the {@code sinLambda} attribute
   */
  @Override
  public double getSinLambda() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getSinLambda()
        : this.sinLambda;
  }

  /**
   * @return The value of the {@code cosLambda} attribute
   */
  @Override
  public double getCosLambda() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getCosLambda()
        : this.cosLambda;
  }

  /**
   * @return The value of the {@code primeVerticalRadius} attribute
   */
  @Override
  public Distance getPrimeVerticalRadius() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getPrimeVerticalRadius()
        : this.primeVerticalRadius;
  }

  /**
   * @return The value of the {@code x} attribute
   */
  @Override
  public double getX() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getX()
        : this.x;
  }

  /**
   * @return The value of the {@code y} attribute
   */
  @Override
  public double getY() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getY()
        : this.y;
  }

  /**
   * @return The value of the {@code z} attribute
   */
  @Override
  public double getZ() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getZ()
        : this.z;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GeoCoordinateECEF#getGeodetic() geodetic} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for geodetic
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGeoCoordinateECEF withGeodetic(GeoCoordinate value) {
    // A distinct but equal value still builds a new instance and recomputes every derived value.
    // The current geodetic is never null, so a null argument always reaches requireNonNull and
    // throws NullPointerException.
    if (this.geodetic == value) return this;
    GeoCoordinate newValue = Objects.requireNonNull(value, "geodetic");
    return new ImmutableGeoCoordinateECEF(newValue, this.datum);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GeoCoordinateECEF#getDatum() datum} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for datum
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGeoCoordinateECEF withDatum(GeodeticDatum value) {
    // The same rule applies for datum. The new instance keeps geodetic and recomputes every
    // derived attribute.
    if (this.datum == value) return this;
    GeodeticDatum newValue = Objects.requireNonNull(value, "datum");
    return new ImmutableGeoCoordinateECEF(this.geodetic, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableGeoCoordinateECEF} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableGeoCoordinateECEF
        && equalTo((ImmutableGeoCoordinateECEF) another);
  }

  private boolean equalTo(ImmutableGeoCoordinateECEF another) {
    // Derived fields are compared too. doubleToLongBits makes NaN equal to NaN and makes 0.0
    // differ from -0.0, matching Double.hashCode below, so equal objects always hash alike.
    return geodetic.equals(another.geodetic)
        && datum.equals(another.datum)
        && Double.doubleToLongBits(sinPhi) == Double.doubleToLongBits(another.sinPhi)
        && Double.doubleToLongBits(cosPhi) == Double.doubleToLongBits(another.cosPhi)
        && Double.doubleToLongBits(sinLambda) == Double.doubleToLongBits(another.sinLambda)
        && Double.doubleToLongBits(cosLambda) == Double.doubleToLongBits(another.cosLambda)
        && primeVerticalRadius.equals(another.primeVerticalRadius)
        && Double.doubleToLongBits(x) == Double.doubleToLongBits(another.x)
        && Double.doubleToLongBits(y) == Double.doubleToLongBits(another.y)
        && Double.doubleToLongBits(z) == Double.doubleToLongBits(another.z);
  }

  /**
   * Computes a hash code from attributes: {@code geodetic}, {@code datum}, {@code sinPhi}, {@code cosPhi}, {@code sinLambda}, {@code cosLambda}, {@code primeVerticalRadius}, {@code x}, {@code y}, {@code z}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // h += (h << 5) + v equals h * 33 + v, starting at 5381, and int overflow wraps silently. For
    // example, a first hash of 7 gives 5381 * 33 + 7 = 177580.
    int h = 5381;
    h += (h << 5) + geodetic.hashCode();
    h += (h << 5) + datum.hashCode();
    h += (h << 5) + Double.hashCode(sinPhi);
    h += (h << 5) + Double.hashCode(cosPhi);
    h += (h << 5) + Double.hashCode(sinLambda);
    h += (h << 5) + Double.hashCode(cosLambda);
    h += (h << 5) + primeVerticalRadius.hashCode();
    h += (h << 5) + Double.hashCode(x);
    h += (h << 5) + Double.hashCode(y);
    h += (h << 5) + Double.hashCode(z);
    return h;
  }

  /**
   * Prints the immutable value {@code GeoCoordinateECEF} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "GeoCoordinateECEF{"
        + "geodetic=" + geodetic
        + ", datum=" + datum
        + ", sinPhi=" + sinPhi
        + ", cosPhi=" + cosPhi
        + ", sinLambda=" + sinLambda
        + ", cosLambda=" + cosLambda
        + ", primeVerticalRadius=" + primeVerticalRadius
        + ", x=" + x
        + ", y=" + y
        + ", z=" + z
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link GeoCoordinateECEF} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The GeoCoordinateECEF instance to copy
   * @return A copied immutable GeoCoordinateECEF instance
   */
  public static ImmutableGeoCoordinateECEF copyOf(GeoCoordinateECEF instance) {
    // An existing ImmutableGeoCoordinateECEF is returned, not copied. Otherwise only geodetic and
    // datum are taken from the source; its sin, cos, radius and x, y, z accessors are ignored, and
    // those values are recomputed.
    if (instance instanceof ImmutableGeoCoordinateECEF) {
      return (ImmutableGeoCoordinateECEF) instance;
    }
    return ImmutableGeoCoordinateECEF.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGeoCoordinateECEF ImmutableGeoCoordinateECEF}.
   * <pre>
   * ImmutableGeoCoordinateECEF.builder()
   *    .geodetic(GeoCoordinate) // required {@link GeoCoordinateECEF#getGeodetic() geodetic}
   *    .datum(com.landetia.ltg.common.calc.geo.GeodeticDatum) // optional {@link GeoCoordinateECEF#getDatum() datum}
   *    .build();
   * </pre>
   * @return A new ImmutableGeoCoordinateECEF builder
   */
  public static ImmutableGeoCoordinateECEF.Builder builder() {
    return new ImmutableGeoCoordinateECEF.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableGeoCoordinateECEF ImmutableGeoCoordinateECEF}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_GEODETIC = 0x1L;
    /**
     * There is one bit per required attribute, cleared when that attribute is set. datum is
     * optional and has no bit. build() succeeds only when initBits is 0.
     */
    private long initBits = 0x1L;

    private @Nullable GeoCoordinate geodetic;
    private @Nullable GeodeticDatum datum;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code GeoCoordinateECEF} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(GeoCoordinateECEF instance) {
      Objects.requireNonNull(instance, "instance");
      geodetic(instance.getGeodetic());
      // This always replaces the default with the source's datum. A source that returns null fails
      // here with NullPointerException.
      datum(instance.getDatum());
      return this;
    }

    /**
     * Initializes the value for the {@link GeoCoordinateECEF#getGeodetic() geodetic} attribute.
     * @param geodetic The value for geodetic
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder geodetic(GeoCoordinate geodetic) {
      this.geodetic = Objects.requireNonNull(geodetic, "geodetic");
      initBits &= ~INIT_BIT_GEODETIC;
      return this;
    }

    /**
     * Initializes the value for the {@link GeoCoordinateECEF#getDatum() datum} attribute.
     * <p><em>If not set</em>, this attribute will have a default value as returned by the initializer of {@link GeoCoordinateECEF#getDatum() datum}. <p>
     * @param datum The value for datum
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder datum(GeodeticDatum datum) {
      this.datum = Objects.requireNonNull(datum, "datum");
      return this;
    }

    /**
     * Builds a new {@link ImmutableGeoCoordinateECEF ImmutableGeoCoordinateECEF}.
     * @return An immutable instance of GeoCoordinateECEF
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableGeoCoordinateECEF build() {
      // Only geodetic is checked here; an unset datum is left to the initializer in the
      // constructor.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableGeoCoordinateECEF(this);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_GEODETIC) != 0) attributes.add("geodetic");
      return "Cannot build GeoCoordinateECEF, some of required attributes are not set " + attributes;
    }
  }
}
