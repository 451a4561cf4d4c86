package com.landetia.ltg.common.calc.geometry;

import com.landetia.ltg.common.calc.geometry.point.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link LineND}.
 * <p>Use the builder to create immutable instances:
 * {@code ImmutableLineND.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@javax.annotation.Generated({"Immutables.generator", "LineND"})
@Immutable
public final class ImmutableLineND
    implements LineND {
  private final Point point1;
  private final Point point2;

  private ImmutableLineND(
      Point point1,
      Point point2) {
    this.point1 = point1;
    this.point2 = point2;
  }

  /**
   * @return The value of the {@code point1} attribute
   */
  @Override
  public Point getPoint1() {
    return point1;
  }

  /**
   * @return The value of the {@code point2} attribute
   */
  @Override
  public Point getPoint2() {
    return point2;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LineND#getPoint1() point1} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for point1
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLineND withPoint1(Point value) {
    if (this.point1 == value) return this;
    Point newValue = Objects.requireNonNull(value, "point1");
    return validate(new ImmutableLineND(newValue, this.point2));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LineND#getPoint2() point2} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for point2
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLineND withPoint2(Point value) {
    if (this.point2 == value) return this;
    Point newValue = Objects.requireNonNull(value, "point2");
    return validate(new ImmutableLineND(this.point1, newValue));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLineND} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableLineND
        && equalTo((ImmutableLineND) another);
  }

  private boolean equalTo(ImmutableLineND another) {
    return point1.equals(another.point1)
        && point2.equals(another.point2);
  }

  /**
   * Computes a hash code from attributes: {@code point1}, {@code point2}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + point1.hashCode();
    h += (h << 5) + point2.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code LineND} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("LineND");
    builder.append("{");
    builder.append("point1=");
    builder.append(point1);
    builder.append(", ");
    builder.append("point2=");
    builder.append(point2);
    return builder.append("}").toString();
  }

  private volatile long lazyInitBitmap;

  private static final long VECTOR_LAZY_INIT_BIT = 0x1L;
  private Point vector;

  @Override
  public Point getVector() {
    if ((lazyInitBitmap & VECTOR_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & VECTOR_LAZY_INIT_BIT) == 0) {
          vector = Objects.requireNonNull(LineND.super.getVector(), "vector");
          lazyInitBitmap |= VECTOR_LAZY_INIT_BIT;
        }
      }
    }
    return vector;
  }

  private static final long LENGTH_LAZY_INIT_BIT = 0x2L;
  private double length;

  @Override
  public double getLength() {
    if ((lazyInitBitmap & LENGTH_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & LENGTH_LAZY_INIT_BIT) == 0) {
          length = LineND.super.getLength();
          lazyInitBitmap |= LENGTH_LAZY_INIT_BIT;
        }
      }
    }
    return length;
  }

  private static final long MIDPOINT_LAZY_INIT_BIT = 0x4L;
  private Point midpoint;

  @Override
  public Point getMidpoint() {
    if ((lazyInitBitmap & MIDPOINT_LAZY_INIT_BIT) == 0) {
      synchronized (this) {
        if ((lazyInitBitmap & MIDPOINT_LAZY_INIT_BIT) == 0) {
          midpoint = Objects.requireNonNull(LineND.super.getMidpoint(), "midpoint");
          lazyInitBitmap |= MIDPOINT_LAZY_INIT_BIT;
        }
      }
    }
    return midpoint;
  }

  private static ImmutableLineND validate(ImmutableLineND instance) {
    instance.ensureSameDimension();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link LineND} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LineND instance
   */
  public static ImmutableLineND copyOf(LineND instance) {
    if (instance instanceof ImmutableLineND) {
      return (ImmutableLineND) instance;
    }
    return ImmutableLineND.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLineND ImmutableLineND}.
   * <pre>
   * ImmutableLineND.builder()
   *    .point1(com.landetia.ltg.common.calc.geometry.point.Point) // required {@link LineND#getPoint1() point1}
   *    .point2(com.landetia.ltg.common.calc.geometry.point.Point) // required {@link LineND#getPoint2() point2}
   *    .build();
   * </pre>
   * @return A new ImmutableLineND builder
   */
  public static ImmutableLineND.Builder builder() {
    return new ImmutableLineND.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableLineND ImmutableLineND}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_POINT1 = 0x1L;
    private static final long INIT_BIT_POINT2 = 0x2L;
    private long initBits = 0x3L;

    private @Nullable Point point1;
    private @Nullable Point point2;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code LineND} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(LineND instance) {
      Objects.requireNonNull(instance, "instance");
      point1(instance.getPoint1());
      point2(instance.getPoint2());
      return this;
    }

    /**
     * Initializes the value for the {@link LineND#getPoint1() point1} attribute.
     * All invocations of {@code from} method will override this value.
     * @param point1 The value for point1 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder point1(Point point1) {
      this.point1 = Objects.requireNonNull(point1, "point1");
      initBits &= ~INIT_BIT_POINT1;
      return this;
    }

    /**
     * Initializes the value for the {@link LineND#getPoint2() point2} attribute.
     * All invocations of {@code from} method will override this value.
     * @param point2 The value for point2 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder point2(Point point2) {
      this.point2 = Objects.requireNonNull(point2, "point2");
      initBits &= ~INIT_BIT_POINT2;
      return this;
    }

    /**
     * Builds a new {@link ImmutableLineND ImmutableLineND}.
     * @return An immutable instance of LineND
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableLineND build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableLineND.validate(new ImmutableLineND(point1, point2));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_POINT1) != 0) attributes.add("point1");
      if ((initBits & INIT_BIT_POINT2) != 0) attributes.add("point2");
      return "Cannot build LineND, some of required attributes are not set " + attributes;
    }
  }
}
