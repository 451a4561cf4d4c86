package com.landetia.ltg.common.calc.geometry;

import com.landetia.ltg.common.calc.geometry.point.Point2D;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link Monotonic2dCurve}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableMonotonic2dCurve.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableMonotonic2dCurve
    implements Monotonic2dCurve {
  // Stored and returned by reference. xArray and yArray are computed once in the constructor from
  // the list contents at that moment.
  private final ArrayList<Point2D> points;
  private final OrderedRealArray xArray;
  private final OrderedRealArray yArray;
  // Per-attribute stage in InitShim: UNINITIALIZED before the first request, INITIALIZING while
  // its initializer runs, INITIALIZED afterwards.
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;

  // Order matters. points must be assigned before the shim is asked for the arrays, because the
  // derived defaults read getPoints(). Clearing initShim last switches the getters over to the
  // final fields.
  private ImmutableMonotonic2dCurve(ArrayList<Point2D> points) {
    this.points = points;
    this.xArray = initShim.getXArray();
    this.yArray = initShim.getYArray();
    this.initShim = null;
  }

  // Instance field initializers run before the constructor body, so the shim exists when the
  // constructor calls into it. Because the field is volatile, a reader sees either the shim or
  // null.
  private transient volatile InitShim initShim = new InitShim();

  private final class InitShim {
    private OrderedRealArray xArray;
    private int xArrayBuildStage;
    private OrderedRealArray yArray;
    private int yArrayBuildStage;

    OrderedRealArray getXArray() {
      // A request while INITIALIZING means an initializer asked for its own value, directly or
      // through the other array. Throw rather than recurse.
      if (xArrayBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (xArrayBuildStage == STAGE_UNINITIALIZED) {
        xArrayBuildStage = STAGE_INITIALIZING;
        this.xArray = Objects.requireNonNull(ImmutableMonotonic2dCurve.this.getXArrayInitialize(), "xArray");
        xArrayBuildStage = STAGE_INITIALIZED;
      }
      return this.xArray;
    }

    OrderedRealArray getYArray() {
      if (yArrayBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (yArrayBuildStage == STAGE_UNINITIALIZED) {
        yArrayBuildStage = STAGE_INITIALIZING;
        this.yArray = Objects.requireNonNull(ImmutableMonotonic2dCurve.this.getYArrayInitialize(), "yArray");
        yArrayBuildStage = STAGE_INITIALIZED;
      }
      return this.yArray;
    }

    private String formatInitCycleMessage() {
      ArrayList<String> attributes = new ArrayList<>();
      if (xArrayBuildStage == STAGE_INITIALIZING) attributes.add("xArray");
      if (yArrayBuildStage == STAGE_INITIALIZING) attributes.add("yArray");
      // Lists every attribute mid-computation, e.g. "[xArray, yArray]" when each initializer
      // requested the other.
      return "Cannot build Monotonic2dCurve, attribute initializers form cycle" + attributes;
    }
  }

  private OrderedRealArray getXArrayInitialize() {
    // Reaches the interface default, which derives the array from getPoints(). Calling getXArray()
    // here would re-enter the shim instead.
    return Monotonic2dCurve.super.getXArray();
  }

  private OrderedRealArray getYArrayInitialize() {
    return Monotonic2dCurve.super.getYArray();
  }

  /**
   * @return The value of the {@code points} attribute
   */
  @Override
  public ArrayList<Point2D> getPoints() {
    return points;
  }

  /**
   * Returns the value of the {@code xArray} attribute 
   * This instance is immutable and computed only once.
   * @return X array
   */
  @Override
  public OrderedRealArray getXArray() {
    // Read the volatile field once. During construction the shim computes and caches the value;
    // after the constructor it is null and the stored field is returned.
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getXArray()
        : this.xArray;
  }

  /**
   * Returns the value of the {@code yArray} attribute 
   * This instance is immutable and computed only once.
   * @return Y array
   */
  @Override
  public OrderedRealArray getYArray() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getYArray()
        : this.yArray;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Monotonic2dCurve#getPoints() points} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for points
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMonotonic2dCurve withPoints(ArrayList<Point2D> value) {
    if (this.points == value) return this;
    ArrayList<Point2D> newValue = Objects.requireNonNull(value, "points");
    // A different list goes through validate, so an empty list throws IllegalArgumentException.
    // Passing the same list reference returns this, even if its contents changed since.
    return validate(new ImmutableMonotonic2dCurve(newValue));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableMonotonic2dCurve} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableMonotonic2dCurve
        && equalTo((ImmutableMonotonic2dCurve) another);
  }

  private boolean equalTo(ImmutableMonotonic2dCurve another) {
    return points.equals(another.points)
        && xArray.equals(another.xArray)
        && yArray.equals(another.yArray);
  }

  /**
   * Computes a hash code from attributes: {@code points}, {@code xArray}, {@code yArray}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + points.hashCode();
    h += (h << 5) + xArray.hashCode();
    h += (h << 5) + yArray.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Monotonic2dCurve} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "Monotonic2dCurve{"
        + "points=" + points
        + ", xArray=" + xArray
        + ", yArray=" + yArray
        + "}";
  }

  // Runs after construction, so the arrays are already derived when ensureNonEmpty runs. An empty
  // list yields empty arrays first and is rejected here.
  private static ImmutableMonotonic2dCurve validate(ImmutableMonotonic2dCurve instance) {
    instance.ensureNonEmpty();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link Monotonic2dCurve} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Monotonic2dCurve instance
   */
  public static ImmutableMonotonic2dCurve copyOf(Monotonic2dCurve instance) {
    if (instance instanceof ImmutableMonotonic2dCurve) {
      return (ImmutableMonotonic2dCurve) instance;
    }
    return ImmutableMonotonic2dCurve.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableMonotonic2dCurve ImmutableMonotonic2dCurve}.
   * <pre>
   * ImmutableMonotonic2dCurve.builder()
   *    .points(java.util.ArrayList&lt;com.landetia.ltg.common.calc.geometry.point.Point2D&gt;) // required {@link Monotonic2dCurve#getPoints() points}
   *    .build();
   * </pre>
   * @return A new ImmutableMonotonic2dCurve builder
   */
  public static ImmutableMonotonic2dCurve.Builder builder() {
    return new ImmutableMonotonic2dCurve.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableMonotonic2dCurve ImmutableMonotonic2dCurve}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_POINTS = 0x1L;
    /**
     * Only one required attribute, so the value is 1 until points() is called.
     */
    private long initBits = 0x1L;

    private @Nullable ArrayList<Point2D> points;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Monotonic2dCurve} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Monotonic2dCurve instance) {
      Objects.requireNonNull(instance, "instance");
      points(instance.getPoints());
      return this;
    }

    /**
     * Initializes the value for the {@link Monotonic2dCurve#getPoints() points} attribute.
     * @param points The value for points 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder points(ArrayList<Point2D> points) {
      this.points = Objects.requireNonNull(points, "points");
      initBits &= ~INIT_BIT_POINTS;
      return this;
    }

    /**
     * Builds a new {@link ImmutableMonotonic2dCurve ImmutableMonotonic2dCurve}.
     * @return An immutable instance of Monotonic2dCurve
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableMonotonic2dCurve build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // An empty points list throws IllegalArgumentException here, not IllegalStateException.
      return ImmutableMonotonic2dCurve.validate(new ImmutableMonotonic2dCurve(points));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_POINTS) != 0) attributes.add("points");
      return "Cannot build Monotonic2dCurve, some of required attributes are not set " + attributes;
    }
  }
}
