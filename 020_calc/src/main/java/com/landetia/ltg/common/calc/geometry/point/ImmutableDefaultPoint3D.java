package com.landetia.ltg.common.calc.geometry.point;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link Point3D.DefaultPoint3D}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableDefaultPoint3D.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableDefaultPoint3D implements Point3D.DefaultPoint3D {
  private final double x;
  private final double y;
  private final double z;

  /**
   * Only the builder and the with-methods create instances.
   */
  private ImmutableDefaultPoint3D(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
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
   * @return The value of the {@code z} attribute
   */
  @Override
  public double getZ() {
    return z;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Point3D.DefaultPoint3D#getX() x} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for x
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultPoint3D withX(double value) {
    // Compares bit patterns rather than using ==, so NaN matches NaN and 0.0 differs from -0.0. An
    // unchanged value returns this without allocating.
    if (Double.doubleToLongBits(this.x) == Double.doubleToLongBits(value)) return this;
    return new ImmutableDefaultPoint3D(value, this.y, this.z);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Point3D.DefaultPoint3D#getY() y} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for y
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultPoint3D withY(double value) {
    if (Double.doubleToLongBits(this.y) == Double.doubleToLongBits(value)) return this;
    return new ImmutableDefaultPoint3D(this.x, value, this.z);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Point3D.DefaultPoint3D#getZ() z} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for z
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDefaultPoint3D withZ(double value) {
    if (Double.doubleToLongBits(this.z) == Double.doubleToLongBits(value)) return this;
    return new ImmutableDefaultPoint3D(this.x, this.y, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDefaultPoint3D} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableDefaultPoint3D
        && equalTo((ImmutableDefaultPoint3D) another);
  }

  /**
   * Uses the same bit-pattern comparison as the with-methods. Double.hashCode hashes those same
   * bits, so equal points hash equally.
   */
  private boolean equalTo(ImmutableDefaultPoint3D another) {
    return Double.doubleToLongBits(x) == Double.doubleToLongBits(another.x)
        && Double.doubleToLongBits(y) == Double.doubleToLongBits(another.y)
        && Double.doubleToLongBits(z) == Double.doubleToLongBits(another.z);
  }

  /**
   * Computes a hash code from attributes: {@code x}, {@code y}, {@code z}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h*33 + value. This folds in x, then y, then z, so reordering coordinates
    // changes the hash.
    int h = 5381;
    h += (h << 5) + Double.hashCode(x);
    h += (h << 5) + Double.hashCode(y);
    h += (h << 5) + Double.hashCode(z);
    return h;
  }

  /**
   * Prints the immutable value {@code DefaultPoint3D} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "DefaultPoint3D{"
        + "x=" + x
        + ", y=" + y
        + ", z=" + z
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link Point3D.DefaultPoint3D} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DefaultPoint3D instance
   */
  public static ImmutableDefaultPoint3D copyOf(Point3D.DefaultPoint3D instance) {
    // An existing immutable instance cannot change, so it is shared rather than copied.
    if (instance instanceof ImmutableDefaultPoint3D) {
      return (ImmutableDefaultPoint3D) instance;
    }
    return ImmutableDefaultPoint3D.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableDefaultPoint3D ImmutableDefaultPoint3D}.
   * <pre>
   * ImmutableDefaultPoint3D.builder()
   *    .x(double) // required {@link Point3D.DefaultPoint3D#getX() x}
   *    .y(double) // required {@link Point3D.DefaultPoint3D#getY() y}
   *    .z(double) // required {@link Point3D.DefaultPoint3D#getZ() z}
   *    .build();
   * </pre>
   * @return A new ImmutableDefaultPoint3D builder
   */
  public static ImmutableDefaultPoint3D.Builder builder() {
    return new ImmutableDefaultPoint3D.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableDefaultPoint3D ImmutableDefaultPoint3D}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_X = 0x1L;
    private static final long INIT_BIT_Y = 0x2L;
    private static final long INIT_BIT_Z = 0x4L;
    /**
     * One bit per required attribute: x is 0x1, y is 0x2 and z is 0x4, so all three are set at the
     * start. Each setter clears its bit, and build fails while any bit remains.
     */
    private long initBits = 0x7L;

    private double x;
    private double y;
    private double z;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.landetia.ltg.common.calc.geometry.point.Point3D} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Point3D instance) {
      Objects.requireNonNull(instance, "instance");
      // The cast to Object sends both public overloads through the single private copy path.
      from((Object) instance);
      return this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code com.landetia.ltg.common.calc.geometry.point.Point3D.DefaultPoint3D} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(Point3D.DefaultPoint3D instance) {
      Objects.requireNonNull(instance, "instance");
      from((Object) instance);
      return this;
    }

    private void from(Object object) {
      // An object that is not a Point3D leaves the builder unchanged, so build still reports every
      // attribute as unset.
      if (object instanceof Point3D) {
        Point3D instance = (Point3D) object;
        x(instance.getX());
        y(instance.getY());
        z(instance.getZ());
      }
    }

    /**
     * Initializes the value for the {@link Point3D.DefaultPoint3D#getX() x} attribute.
     * @param x The value for x 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder x(double x) {
      this.x = x;
      initBits &= ~INIT_BIT_X;
      return this;
    }

    /**
     * Initializes the value for the {@link Point3D.DefaultPoint3D#getY() y} attribute.
     * @param y The value for y 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder y(double y) {
      this.y = y;
      initBits &= ~INIT_BIT_Y;
      return this;
    }

    /**
     * Initializes the value for the {@link Point3D.DefaultPoint3D#getZ() z} attribute.
     * @param z The value for z 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder z(double z) {
      this.z = z;
      initBits &= ~INIT_BIT_Z;
      return this;
    }

    /**
     * Builds a new {@link ImmutableDefaultPoint3D ImmutableDefaultPoint3D}.
     * @return An immutable instance of DefaultPoint3D
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableDefaultPoint3D build() {
      // Example: with only x set, initBits is 0x6 and the message lists [y, z]. Calling a setter
      // again just overwrites the value.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableDefaultPoint3D(x, y, z);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_X) != 0) attributes.add("x");
      if ((initBits & INIT_BIT_Y) != 0) attributes.add("y");
      if ((initBits & INIT_BIT_Z) != 0) attributes.add("z");
      return "Cannot build DefaultPoint3D, some of required attributes are not set " + attributes;
    }
  }
}
