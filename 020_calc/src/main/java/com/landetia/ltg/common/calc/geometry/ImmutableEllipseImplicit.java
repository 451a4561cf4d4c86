package com.landetia.ltg.common.calc.geometry;

import com.landetia.ltg.common.calc.geometry.point.Point2D;
import com.landetia.ltg.common.dto.units.Angle;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.hipparchus.linear.RealMatrix;

/**
 * Immutable implementation of {@link EllipseImplicit}.
 * <p>Use the builder to create immutable instances:
 * {@code ImmutableEllipseImplicit.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@javax.annotation.Generated({"Immutables.generator", "EllipseImplicit"})
@Immutable
public final class ImmutableEllipseImplicit
    implements EllipseImplicit {
  private final Point2D center;
  private final double a;
  private final double b;
  private final Angle rotation;
  private final double cosPhi;
  private final double sinPhi;
  private final double aA;
  private final double bB;
  private final double cC;
  private final double dD;
  private final double eE;
  private final double fF;
  private final AffineTransformation transformationPrimedCoordinates;
  private final AffineTransformation transformationOriginalCoordinates;
  private final RealMatrix matrix;
  private final double area;

  private ImmutableEllipseImplicit(
      Point2D center,
      double a,
      double b,
      Angle rotation) {
    this.center = center;
    this.a = a;
    this.b = b;
    this.rotation = rotation;
    this.cosPhi = initShim.getCosPhi();
    this.sinPhi = initShim.getSinPhi();
    this.aA = initShim.getAA();
    this.bB = initShim.getBB();
    this.cC = initShim.getCC();
    this.dD = initShim.getDD();
    this.eE = initShim.getEE();
    this.fF = initShim.getFF();
    this.transformationPrimedCoordinates = initShim.getTransformationPrimedCoordinates();
    this.transformationOriginalCoordinates = initShim.getTransformationOriginalCoordinates();
    this.matrix = initShim.getMatrix();
    this.area = initShim.getArea();
    this.initShim = null;
  }

  /**
   * Initialization shim for the computed attributes of this class.
   * It has separate attributes for the values and there is no synchronization on the reads so that value read/publication is split.
   * This instance should be discarded once all attributes are initialized and all must-be-visible "happens-before" values read.
   */
  private transient volatile InitShim initShim = new InitShim();
  private final class InitShim {

    // each flag goes from uninitialized (0) through initializing (-1) to initialized (1),
    // so initializer cycles can be detected.
    
    private double cosPhi;
    private int cosPhiBuildStage = STAGE_UNINITIALIZED;
    double getCosPhi() {
      if (cosPhiBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (cosPhiBuildStage == STAGE_UNINITIALIZED) {
        cosPhiBuildStage = STAGE_INITIALIZING;
        this.cosPhi = ImmutableEllipseImplicit.this.getCosPhiInitialize();
        cosPhiBuildStage = STAGE_INITIALIZED;
      }
      return this.cosPhi;
    }

    private double sinPhi;
    private int sinPhiBuildStage = STAGE_UNINITIALIZED;
    double getSinPhi() {
      if (sinPhiBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (sinPhiBuildStage == STAGE_UNINITIALIZED) {
        sinPhiBuildStage = STAGE_INITIALIZING;
        this.sinPhi = ImmutableEllipseImplicit.this.getSinPhiInitialize();
        sinPhiBuildStage = STAGE_INITIALIZED;
      }
      return this.sinPhi;
    }

    private double aA;
    private int aABuildStage = STAGE_UNINITIALIZED;
    double getAA() {
      if (aABuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (aABuildStage == STAGE_UNINITIALIZED) {
        aABuildStage = STAGE_INITIALIZING;
        this.aA = ImmutableEllipseImplicit.this.getAAInitialize();
        aABuildStage = STAGE_INITIALIZED;
      }
      return this.aA;
    }

    private double bB;
    private int bBBuildStage = STAGE_UNINITIALIZED;
    double getBB() {
      if (bBBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (bBBuildStage == STAGE_UNINITIALIZED) {
        bBBuildStage = STAGE_INITIALIZING;
        this.bB = ImmutableEllipseImplicit.this.getBBInitialize();
        bBBuildStage = STAGE_INITIALIZED;
      }
      return this.bB;
    }

    private double cC;
    private int cCBuildStage = STAGE_UNINITIALIZED;
    double getCC() {
      if (cCBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (cCBuildStage == STAGE_UNINITIALIZED) {
        cCBuildStage = STAGE_INITIALIZING;
        this.cC = ImmutableEllipseImplicit.this.getCCInitialize();
        cCBuildStage = STAGE_INITIALIZED;
      }
      return this.cC;
    }

    private double dD;
    private int dDBuildStage = STAGE_UNINITIALIZED;
    double getDD() {
      if (dDBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (dDBuildStage == STAGE_UNINITIALIZED) {
        dDBuildStage = STAGE_INITIALIZING;
        this.dD = ImmutableEllipseImplicit.this.getDDInitialize();
        dDBuildStage = STAGE_INITIALIZED;
      }
      return this.dD;
    }

    private double eE;
    private int eEBuildStage = STAGE_UNINITIALIZED;
    double getEE() {
      if (eEBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (eEBuildStage == STAGE_UNINITIALIZED) {
        eEBuildStage = STAGE_INITIALIZING;
        this.eE = ImmutableEllipseImplicit.this.getEEInitialize();
        eEBuildStage = STAGE_INITIALIZED;
      }
      return this.eE;
    }

    private double fF;
    private int fFBuildStage = STAGE_UNINITIALIZED;
    double getFF() {
      if (fFBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (fFBuildStage == STAGE_UNINITIALIZED) {
        fFBuildStage = STAGE_INITIALIZING;
        this.fF = ImmutableEllipseImplicit.this.getFFInitialize();
        fFBuildStage = STAGE_INITIALIZED;
      }
      return this.fF;
    }

    private AffineTransformation transformationPrimedCoordinates;
    private int transformationPrimedCoordinatesBuildStage = STAGE_UNINITIALIZED;
    AffineTransformation getTransformationPrimedCoordinates() {
      if (transformationPrimedCoordinatesBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (transformationPrimedCoordinatesBuildStage == STAGE_UNINITIALIZED) {
        transformationPrimedCoordinatesBuildStage = STAGE_INITIALIZING;
        this.transformationPrimedCoordinates = Objects.requireNonNull(ImmutableEllipseImplicit.this.getTransformationPrimedCoordinatesInitialize(), "transformationPrimedCoordinates");
        transformationPrimedCoordinatesBuildStage = STAGE_INITIALIZED;
      }
      return this.transformationPrimedCoordinates;
    }

    private AffineTransformation transformationOriginalCoordinates;
    private int transformationOriginalCoordinatesBuildStage = STAGE_UNINITIALIZED;
    AffineTransformation getTransformationOriginalCoordinates() {
      if (transformationOriginalCoordinatesBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (transformationOriginalCoordinatesBuildStage == STAGE_UNINITIALIZED) {
        transformationOriginalCoordinatesBuildStage = STAGE_INITIALIZING;
        this.transformationOriginalCoordinates = Objects.requireNonNull(ImmutableEllipseImplicit.this.getTransformationOriginalCoordinatesInitialize(), "transformationOriginalCoordinates");
        transformationOriginalCoordinatesBuildStage = STAGE_INITIALIZED;
      }
      return this.transformationOriginalCoordinates;
    }

    private RealMatrix matrix;
    private int matrixBuildStage = STAGE_UNINITIALIZED;
    RealMatrix getMatrix() {
      if (matrixBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (matrixBuildStage == STAGE_UNINITIALIZED) {
        matrixBuildStage = STAGE_INITIALIZING;
        this.matrix = Objects.requireNonNull(ImmutableEllipseImplicit.this.getMatrixInitialize(), "matrix");
        matrixBuildStage = STAGE_INITIALIZED;
      }
      return this.matrix;
    }

    private double area;
    private int areaBuildStage = STAGE_UNINITIALIZED;
    double getArea() {
      if (areaBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (areaBuildStage == STAGE_UNINITIALIZED) {
        areaBuildStage = STAGE_INITIALIZING;
        this.area = ImmutableEllipseImplicit.this.getAreaInitialize();
        areaBuildStage = STAGE_INITIALIZED;
      }
      return this.area;
    }

    private static final int STAGE_UNINITIALIZED = 0;
    private static final int STAGE_INITIALIZING = -1;
    private static final int STAGE_INITIALIZED = 1;
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (cosPhiBuildStage == STAGE_INITIALIZING) attributes.add("cosPhi");
      if (sinPhiBuildStage == STAGE_INITIALIZING) attributes.add("sinPhi");
      if (aABuildStage == STAGE_INITIALIZING) attributes.add("aA");
      if (bBBuildStage == STAGE_INITIALIZING) attributes.add("bB");
      if (cCBuildStage == STAGE_INITIALIZING) attributes.add("cC");
      if (dDBuildStage == STAGE_INITIALIZING) attributes.add("dD");
      if (eEBuildStage == STAGE_INITIALIZING) attributes.add("eE");
      if (fFBuildStage == STAGE_INITIALIZING) attributes.add("fF");
      if (transformationPrimedCoordinatesBuildStage == STAGE_INITIALIZING) attributes.add("transformationPrimedCoordinates");
      if (transformationOriginalCoordinatesBuildStage == STAGE_INITIALIZING) attributes.add("transformationOriginalCoordinates");
      if (matrixBuildStage == STAGE_INITIALIZING) attributes.add("matrix");
      if (areaBuildStage == STAGE_INITIALIZING) attributes.add("area");
      return "Cannot build EllipseImplicit, attribute initializers form cycle" + attributes;
    }
  }

  private double getCosPhiInitialize() {
    return EllipseImplicit.super.getCosPhi();
  }

  private double getSinPhiInitialize() {
    return EllipseImplicit.super.getSinPhi();
  }

  private double getAAInitialize() {
    return EllipseImplicit.super.getAA();
  }

  private double getBBInitialize() {
    return EllipseImplicit.super.getBB();
  }

  private double getCCInitialize() {
    return EllipseImplicit.super.getCC();
  }

  private double getDDInitialize() {
    return EllipseImplicit.super.getDD();
  }

  private double getEEInitialize() {
    return EllipseImplicit.super.getEE();
  }

  private double getFFInitialize() {
    return EllipseImplicit.super.getFF();
  }

  private AffineTransformation getTransformationPrimedCoordinatesInitialize() {
    return EllipseImplicit.super.getTransformationPrimedCoordinates();
  }

  private AffineTransformation getTransformationOriginalCoordinatesInitialize() {
    return EllipseImplicit.super.getTransformationOriginalCoordinates();
  }

  private RealMatrix getMatrixInitialize() {
    return EllipseImplicit.super.getMatrix();
  }

  private double getAreaInitialize() {
    return EllipseImplicit.super.getArea();
  }

  /**
   * @return The value of the {@code center} attribute
   */
  @Override
  public Point2D getCenter() {
    return center;
  }

  /**
   * @return The value of the {@code a} attribute
   */
  @Override
  public double getA() {
    return a;
  }

  /**
   * @return The value of the {@code b} attribute
   */
  @Override
  public double getB() {
    return b;
  }

  /**
   * @return The value of the {@code rotation} attribute
   */
  @Override
  public Angle getRotation() {
    return rotation;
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
   * @return The value of the {@code aA} attribute
   */
  @Override
  public double getAA() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getAA()
        : this.aA;
  }

  /**
   * @return The value of the {@code bB} attribute
   */
  @Override
  public double getBB() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getBB()
        : this.bB;
  }

  /**
   * @return The value of the {@code cC} attribute
   */
  @Override
  public double getCC() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getCC()
        : this.cC;
  }

  /**
   * @return The value of the {@code dD} attribute
   */
  @Override
  public double getDD() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getDD()
        : this.dD;
  }

  /**
   * @return The value of the {@code eE} attribute
   */
  @Override
  public double getEE() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getEE()
        : this.eE;
  }

  /**
   * @return The value of the {@code fF} attribute
   */
  @Override
  public double getFF() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getFF()
        : this.fF;
  }

  /**
   * @return The value of the {@code transformationPrimedCoordinates} attribute
   */
  @Override
  public AffineTransformation getTransformationPrimedCoordinates() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getTransformationPrimedCoordinates()
        : this.transformationPrimedCoordinates;
  }

  /**
   * @return The value of the {@code transformationOriginalCoordinates} attribute
   */
  @Override
  public AffineTransformation getTransformationOriginalCoordinates() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getTransformationOriginalCoordinates()
        : this.transformationOriginalCoordinates;
  }

  /**
   * @return The value of the {@code matrix} attribute
   */
  @Override
  public RealMatrix getMatrix() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getMatrix()
        : this.matrix;
  }

  /**
   * @return The value of the {@code area} attribute
   */
  @Override
  public double getArea() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getArea()
        : this.area;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EllipseImplicit#getCenter() center} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for center
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEllipseImplicit withCenter(Point2D value) {
    if (this.center == value) return this;
    Point2D newValue = Objects.requireNonNull(value, "center");
    return new ImmutableEllipseImplicit(newValue, this.a, this.b, this.rotation);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EllipseImplicit#getA() a} attribute.
   * A equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for a
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEllipseImplicit withA(double value) {
    if (Double.doubleToLongBits(this.a) == Double.doubleToLongBits(value)) return this;
    return new ImmutableEllipseImplicit(this.center, value, this.b, this.rotation);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EllipseImplicit#getB() b} attribute.
   * A equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for b
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEllipseImplicit withB(double value) {
    if (Double.doubleToLongBits(this.b) == Double.doubleToLongBits(value)) return this;
    return new ImmutableEllipseImplicit(this.center, this.a, value, this.rotation);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EllipseImplicit#getRotation() rotation} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for rotation
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEllipseImplicit withRotation(Angle value) {
    if (this.rotation == value) return this;
    Angle newValue = Objects.requireNonNull(value, "rotation");
    return new ImmutableEllipseImplicit(this.center, this.a, this.b, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableEllipseImplicit} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableEllipseImplicit
        && equalTo((ImmutableEllipseImplicit) another);
  }

  private boolean equalTo(ImmutableEllipseImplicit another) {
    return center.equals(another.center)
        && Double.doubleToLongBits(a) == Double.doubleToLongBits(another.a)
        && Double.doubleToLongBits(b) == Double.doubleToLongBits(another.b)
        && rotation.equals(another.rotation)
        && Double.doubleToLongBits(cosPhi) == Double.doubleToLongBits(another.cosPhi)
        && Double.doubleToLongBits(sinPhi) == Double.doubleToLongBits(another.sinPhi)
        && Double.doubleToLongBits(aA) == Double.doubleToLongBits(another.aA)
        && Double.doubleToLongBits(bB) == Double.doubleToLongBits(another.bB)
        && Double.doubleToLongBits(cC) == Double.doubleToLongBits(another.cC)
        && Double.doubleToLongBits(dD) == Double.doubleToLongBits(another.dD)
        && Double.doubleToLongBits(eE) == Double.doubleToLongBits(another.eE)
        && Double.doubleToLongBits(fF) == Double.doubleToLongBits(another.fF)
        && transformationPrimedCoordinates.equals(another.transformationPrimedCoordinates)
        && transformationOriginalCoordinates.equals(another.transformationOriginalCoordinates)
        && matrix.equals(another.matrix)
        && Double.doubleToLongBits(area) == Double.doubleToLongBits(another.area);
  }

  /**
   * Computes a hash code from attributes: {@code center}, {@code a}, {@code b}, {@code rotation}, {@code cosPhi}, {@code sinPhi}, {@code aA}, {@code bB}, {@code cC}, {@code dD}, {@code eE}, {@code fF}, {@code transformationPrimedCoordinates}, {@code transformationOriginalCoordinates}, {@code matrix}, {@code area}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + center.hashCode();
    h += (h << 5) + Double.hashCode(a);
    h += (h << 5) + Double.hashCode(b);
    h += (h << 5) + rotation.hashCode();
    h += (h << 5) + Double.hashCode(cosPhi);
    h += (h << 5) + Double.hashCode(sinPhi);
    h += (h << 5) + Double.hashCode(aA);
    h += (h << 5) + Double.hashCode(bB);
    h += (h << 5) + Double.hashCode(cC);
    h += (h << 5) + Double.hashCode(dD);
    h += (h << 5) + Double.hashCode(eE);
    h += (h << 5) + Double.hashCode(fF);
    h += (h << 5) + transformationPrimedCoordinates.hashCode();
    h += (h << 5) + transformationOriginalCoordinates.hashCode();
    h += (h << 5) + matrix.hashCode();
    h += (h << 5) + Double.hashCode(area);
    return h;
  }

  /**
   * Prints the immutable value {@code EllipseImplicit} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("EllipseImplicit");
    builder.append("{");
    builder.append("center=");
    builder.append(center);
    builder.append(", ");
    builder.append("a=");
    builder.append(a);
    builder.append(", ");
    builder.append("b=");
    builder.append(b);
    builder.append(", ");
    builder.append("rotation=");
    builder.append(rotation);
    builder.append(", ");
    builder.append("cosPhi=");
    builder.append(cosPhi);
    builder.append(", ");
    builder.append("sinPhi=");
    builder.append(sinPhi);
    builder.append(", ");
    builder.append("aA=");
    builder.append(aA);
    builder.append(", ");
    builder.append("bB=");
    builder.append(bB);
    builder.append(", ");
    builder.append("cC=");
    builder.append(cC);
    builder.append(", ");
    builder.append("dD=");
    builder.append(dD);
    builder.append(", ");
    builder.append("eE=");
    builder.append(eE);
    builder.append(", ");
    builder.append("fF=");
    builder.append(fF);
    builder.append(", ");
    builder.append("transformationPrimedCoordinates=");
    builder.append(transformationPrimedCoordinates);
    builder.append(", ");
    builder.append("transformationOriginalCoordinates=");
    builder.append(transformationOriginalCoordinates);
    builder.append(", ");
    builder.append("matrix=");
    builder.append(matrix);
    builder.append(", ");
    builder.append("area=");
    builder.append(area);
    return builder.append("}").toString();
  }

  /**
   * Creates an immutable copy of a {@link EllipseImplicit} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable EllipseImplicit instance
   */
  public static ImmutableEllipseImplicit copyOf(EllipseImplicit instance) {
    if (instance instanceof ImmutableEllipseImplicit) {
      return (ImmutableEllipseImplicit) instance;
    }
    return ImmutableEllipseImplicit.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableEllipseImplicit ImmutableEllipseImplicit}.
   * <pre>
   * ImmutableEllipseImplicit.builder()
   *    .center(com.landetia.ltg.common.calc.geometry.point.Point2D) // required {@link EllipseImplicit#getCenter() center}
   *    .a(double) // required {@link EllipseImplicit#getA() a}
   *    .b(double) // required {@link EllipseImplicit#getB() b}
   *    .rotation(com.landetia.ltg.common.dto.units.Angle) // required {@link EllipseImplicit#getRotation() rotation}
   *    .build();
   * </pre>
   * @return A new ImmutableEllipseImplicit builder
   */
  public static ImmutableEllipseImplicit.Builder builder() {
    return new ImmutableEllipseImplicit.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableEllipseImplicit ImmutableEllipseImplicit}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_CENTER = 0x1L;
    private static final long INIT_BIT_A = 0x2L;
    private static final long INIT_BIT_B = 0x4L;
    private static final long INIT_BIT_ROTATION = 0x8L;
    private long initBits = 0xfL;

    private @Nullable Point2D center;
    private double a;
    private double b;
    private @Nullable Angle rotation;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code EllipseImplicit} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(EllipseImplicit instance) {
      Objects.requireNonNull(instance, "instance");
      center(instance.getCenter());
      a(instance.getA());
      b(instance.getB());
      rotation(instance.getRotation());
      return this;
    }

    /**
     * Initializes the value for the {@link EllipseImplicit#getCenter() center} attribute.
     * All invocations of {@code from} method will override this value.
     * @param center The value for center 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder center(Point2D center) {
      this.center = Objects.requireNonNull(center, "center");
      initBits &= ~INIT_BIT_CENTER;
      return this;
    }

    /**
     * Initializes the value for the {@link EllipseImplicit#getA() a} attribute.
     * All invocations of {@code from} method will override this value.
     * @param a The value for a 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder a(double a) {
      this.a = a;
      initBits &= ~INIT_BIT_A;
      return this;
    }

    /**
     * Initializes the value for the {@link EllipseImplicit#getB() b} attribute.
     * All invocations of {@code from} method will override this value.
     * @param b The value for b 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder b(double b) {
      this.b = b;
      initBits &= ~INIT_BIT_B;
      return this;
    }

    /**
     * Initializes the value for the {@link EllipseImplicit#getRotation() rotation} attribute.
     * All invocations of {@code from} method will override this value.
     * @param rotation The value for rotation 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder rotation(Angle rotation) {
      this.rotation = Objects.requireNonNull(rotation, "rotation");
      initBits &= ~INIT_BIT_ROTATION;
      return this;
    }

    /**
     * Builds a new {@link ImmutableEllipseImplicit ImmutableEllipseImplicit}.
     * @return An immutable instance of EllipseImplicit
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableEllipseImplicit build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableEllipseImplicit(center, a, b, rotation);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_CENTER) != 0) attributes.add("center");
      if ((initBits & INIT_BIT_A) != 0) attributes.add("a");
      if ((initBits & INIT_BIT_B) != 0) attributes.add("b");
      if ((initBits & INIT_BIT_ROTATION) != 0) attributes.add("rotation");
      return "Cannot build EllipseImplicit, some of required attributes are not set " + attributes;
    }
  }
}
