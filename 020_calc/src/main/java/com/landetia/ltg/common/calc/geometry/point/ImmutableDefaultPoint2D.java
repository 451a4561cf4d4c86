package com.landetia.ltg.common.calc.geometry.point;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link Point2D.DefaultPoint2D}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableDefaultPoint2D.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableDefaultPoint2D implements Point2D.DefaultPoint2D {
  private final double x;
  private final double y;

  /**
   * Only the builder and the with-methods create instances.
   */
  private ImmutableDefaultPoint2D(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * @return The value of the {@code x} attribute
   */
  @Override
  public double getX() {
    return x;
  }

  /**
   * @return The value of the {@code y} attribute
   */
  @Override
  public double getY() {
    return y;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Point2D.DefaultPoint2D#getX() x} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for x
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultPoint2D withX(double value) {
    // Compares bit patterns rather than using ==, so NaN matches NaN and 0.0 differs from -0.0. An
    // unchanged value returns this without allocating.
    if (Double.doubleToLongBits(this.x) == Double.doubleToLongBits(value)) return this;
    return new ImmutableDefaultPoint2D(value, this.y);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Point2D.DefaultPoint2D#getY() y} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for y
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultPoint2D withY(double value) {
    if (Double.doubleToLongBits(this.y) == Double.doubleToLongBits(value)) return this;
    return new ImmutableDefaultPoint2D(this.x, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDefaultPoint2D} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDefaultPoint2D
        && equalTo((ImmutableDefaultPoint2D) another);
  }

  /**
   * Uses the same bit-pattern comparison as withX/withY. Double.hashCode hashes those same bits,
   * so equal points hash equally.
   */
  private boolean equalTo(ImmutableDefaultPoint2D another) {
    return Double.doubleToLongBits(x) == Double.doubleToLongBits(another.x)
        && Double.doubleToLongBits(y) == Double.doubleToLongBits(another.y);
  }

  /**
   * Computes a hash code from attributes: {@code x}, {@code y}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h*33 + value. This folds in x and then y, so swapping them changes the
    // hash.
    int h = 5381;
    h += (h << 5) + Double.hashCode(x);
    h += (h << 5) + Double.hashCode(y);
    return h;
  }

  /**
   * Prints the immutable value {@code DefaultPoint2D} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "DefaultPoint2D{"
        + "x=" + x
        + ", y=" + y
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link Point2D.DefaultPoint2D} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DefaultPoint2D instance
   */
  public static ImmutableDefaultPoint2D copyOf(Point2D.DefaultPoint2D instance) {
    // An existing immutable instance cannot change, so it is shared rather than copied.
    if (instance instanceof ImmutableDefaultPoint2D) {
      return (ImmutableDefaultPoint2D) instance;
    }
    return ImmutableDefaultPoint2D.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableDefaultPoint2D ImmutableDefaultPoint2D}.
   * <pre>
   * ImmutableDefaultPoint2D.builder()
   *    .x(double) // required {@link Point2D.DefaultPoint2D#getX() x}
   *    .y(double) // required {@link Point2D.DefaultPoint2D#getY() y}
   *    .build();
   * </pre>
   * @return A new ImmutableDefaultPoint2D builder
   */
  public static ImmutableDefaultPoint2D.Builder builder() {
    return new ImmutableDefaultPoint2D.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableDefaultPoint2D ImmutableDefaultPoint2D}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_X = 0x1L;
    private static final long INIT_BIT_Y = 0x2L;
    /**
     * One bit per required attribute, with both set at the start. Each setter clears its bit, and
     * build fails while any bit remains.
     */
    private long initBits = 0x3L;

    private double x;
    private double y;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.landetia.ltg.common.calc.geometry.point.Point2D} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Point2D instance) {
      Objects.requireNonNull(instance, "instance");
      // The cast to Object sends both public overloads through the single private copy path.
      from((Object) instance);
      return this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.landetia.ltg.common.calc.geometry.point.Point2D.DefaultPoint2D} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Point2D.DefaultPoint2D instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    private void from(Object object) {
      // An object that is not a Point2D leaves the builder unchanged, so build still reports every
      // attribute as unset.
      if (object instanceof Point2D) {
        Point2D instance = (Point2D) object;
        x(instance.getX());
        y(instance.getY());
      }
    }

    /**
     * Initializes the value for the {@link Point2D.DefaultPoint2D#getX() x} attribute.
     * @param x The value for x 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder x(double x) {
      this.x = x;
      initBits &= ~INIT_BIT_X;
      return this;
    }

    /**
     * Initializes the value for the {@link Point2D.DefaultPoint2D#getY() y} attribute.
     * @param y The value for y 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder y(double y) {
      this.y = y;
      initBits &= ~INIT_BIT_Y;
      return this;
    }

    /**
     * Builds a new {@link ImmutableDefaultPoint2D ImmutableDefaultPoint2D}.
     * @return An immutable instance of DefaultPoint2D
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableDefaultPoint2D build() {
      // Example: with only x set, initBits is 0x2 and the message lists [y]. Calling a setter
      // again just overwrites the value.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableDefaultPoint2D(x, y);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_X) != 0) attributes.add("x");
      if ((initBits & INIT_BIT_Y) != 0) attributes.add("y");
      return "Cannot build DefaultPoint2D, some of required attributes are not set " + attributes;
    }
  }
}
