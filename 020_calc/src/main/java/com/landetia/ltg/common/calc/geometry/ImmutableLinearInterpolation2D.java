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
 * Immutable implementation of {@link LinearInterpolation2D}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableLinearInterpolation2D.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableLinearInterpolation2D
    implements LinearInterpolation2D {
  // Never null once built: the builder and the withers reject null before calling the constructor,
  // which does no checks of its own.
  private final Point2D point1;
  private final Point2D point2;

  // Arguments are stored as given, so only pass values already checked for null.
  private ImmutableLinearInterpolation2D(
      Point2D point1,
      Point2D point2) {
    this.point1 = point1;
    this.point2 = point2;
  }

  /**
   * @return The value of the {@code point1} attribute
   */
  @Override
  public Point2D getPoint1() {
    return point1;
  }

  /**
   * @return The value of the {@code point2} attribute
   */
  @Override
  public Point2D getPoint2() {
    return point2;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LinearInterpolation2D#getPoint1() point1} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for point1
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLinearInterpolation2D withPoint1(Point2D value) {
    // The reference test comes first, so passing the current point returns this without
    // allocating. Passing null falls through to requireNonNull and throws NullPointerException.
    if (this.point1 == value) return this;
    Point2D newValue = Objects.requireNonNull(value, "point1");
    // point2 is carried over by reference, not copied.
    return new ImmutableLinearInterpolation2D(newValue, this.point2);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LinearInterpolation2D#getPoint2() point2} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for point2
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLinearInterpolation2D withPoint2(Point2D value) {
    if (this.point2 == value) return this;
    Point2D newValue = Objects.requireNonNull(value, "point2");
    return new ImmutableLinearInterpolation2D(this.point1, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLinearInterpolation2D} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableLinearInterpolation2D
        && equalTo((ImmutableLinearInterpolation2D) another);
  }

  private boolean equalTo(ImmutableLinearInterpolation2D another) {
    // Points are compared in order, so swapping point1 and point2 gives an unequal value.
    return point1.equals(another.point1)
        && point2.equals(another.point2);
  }

  /**
   * Computes a hash code from attributes: {@code point1}, {@code point2}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + fieldHash, and int overflow wraps. With both field hashes 0,
    // h goes 5381 → 177573 → 5859909.
    int h = 5381;
    h += (h << 5) + point1.hashCode();
    h += (h << 5) + point2.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code LinearInterpolation2D} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "LinearInterpolation2D{"
        + "point1=" + point1
        + ", point2=" + point2
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link LinearInterpolation2D} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LinearInterpolation2D instance
   */
  public static ImmutableLinearInterpolation2D copyOf(LinearInterpolation2D instance) {
    // Any other implementation is read through its accessors, so a null point there fails in the
    // builder with NullPointerException.
    if (instance instanceof ImmutableLinearInterpolation2D) {
      return (ImmutableLinearInterpolation2D) instance;
    }
    return ImmutableLinearInterpolation2D.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLinearInterpolation2D ImmutableLinearInterpolation2D}.
   * <pre>
   * ImmutableLinearInterpolation2D.builder()
   *    .point1(com.landetia.ltg.common.calc.geometry.point.Point2D) // required {@link LinearInterpolation2D#getPoint1() point1}
   *    .point2(com.landetia.ltg.common.calc.geometry.point.Point2D) // required {@link LinearInterpolation2D#getPoint2() point2}
   *    .build();
   * </pre>
   * @return A new ImmutableLinearInterpolation2D builder
   */
  public static ImmutableLinearInterpolation2D.Builder builder() {
    return new ImmutableLinearInterpolation2D.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableLinearInterpolation2D ImmutableLinearInterpolation2D}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Each required attribute owns one bit. initBits starts with both bits set (0x3), and each
     * setter clears its own bit, so build sees 0 only after both points are set.
     */
    private static final long INIT_BIT_POINT1 = 0x1L;
    private static final long INIT_BIT_POINT2 = 0x2L;
    private long initBits = 0x3L;

    private @Nullable Point2D point1;
    private @Nullable Point2D point2;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code LinearInterpolation2D} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(LinearInterpolation2D instance) {
      // Overwrites any points set earlier on this builder.
      Objects.requireNonNull(instance, "instance");
      point1(instance.getPoint1());
      point2(instance.getPoint2());
      return this;
    }

    /**
     * Initializes the value for the {@link LinearInterpolation2D#getPoint1() point1} attribute.
     * @param point1 The value for point1 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder point1(Point2D point1) {
      this.point1 = Objects.requireNonNull(point1, "point1");
      // Calling the setter again replaces the value; the bit stays cleared.
      initBits &= ~INIT_BIT_POINT1;
      return this;
    }

    /**
     * Initializes the value for the {@link LinearInterpolation2D#getPoint2() point2} attribute.
     * @param point2 The value for point2 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder point2(Point2D point2) {
      this.point2 = Objects.requireNonNull(point2, "point2");
      initBits &= ~INIT_BIT_POINT2;
      return this;
    }

    /**
     * Builds a new {@link ImmutableLinearInterpolation2D ImmutableLinearInterpolation2D}.
     * @return An immutable instance of LinearInterpolation2D
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableLinearInterpolation2D build() {
      // Fails before constructing and names what is missing, e.g. "[point1, point2]" when neither
      // setter was called.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableLinearInterpolation2D(point1, point2);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_POINT1) != 0) attributes.add("point1");
      if ((initBits & INIT_BIT_POINT2) != 0) attributes.add("point2");
      return "Cannot build LinearInterpolation2D, some of required attributes are not set " + attributes;
    }
  }
}
