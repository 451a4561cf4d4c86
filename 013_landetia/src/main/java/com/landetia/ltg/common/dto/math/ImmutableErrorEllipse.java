package com.landetia.ltg.common.dto.math;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link ErrorEllipse}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableErrorEllipse.builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableErrorEllipse implements ErrorEllipse {
  /**
   * All three fields are non-null once built, because the builder and the with-methods reject null
   * before reaching a constructor.
   */
  private final Distance semiMajorAxis;
  private final Distance semiMinorAxis;
  private final Angle angle;

  /**
   * Stores the values as given with no null checks, so callers must pass values already checked.
   */
  private ImmutableErrorEllipse(
      Distance semiMajorAxis,
      Distance semiMinorAxis,
      Angle angle) {
    this.semiMajorAxis = semiMajorAxis;
    this.semiMinorAxis = semiMinorAxis;
    this.angle = angle;
  }

  /**
   * @return The value of the {@code semiMajorAxis} attribute
   */
  @Override
  public Distance getSemiMajorAxis() {
    return semiMajorAxis;
  }

  /**
   * @return The value of the {@code semiMinorAxis} attribute
   */
  @Override
  public Distance getSemiMinorAxis() {
    return semiMinorAxis;
  }

  /**
   * @return The value of the {@code angle} attribute
   */
  @Override
  public Angle getAngle() {
    return angle;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ErrorEllipse#getSemiMajorAxis() semiMajorAxis} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for semiMajorAxis
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableErrorEllipse withSemiMajorAxis(Distance value) {
    // The identity test runs first, so passing the current value returns this. An equal but
    // distinct value still yields a new copy, and null falls through to requireNonNull and throws.
    if (this.semiMajorAxis == value) return this;
    Distance newValue = Objects.requireNonNull(value, "semiMajorAxis");
    return new ImmutableErrorEllipse(newValue, this.semiMinorAxis, this.angle);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ErrorEllipse#getSemiMinorAxis() semiMinorAxis} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for semiMinorAxis
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableErrorEllipse withSemiMinorAxis(Distance value) {
    if (this.semiMinorAxis == value) return this;
    Distance newValue = Objects.requireNonNull(value, "semiMinorAxis");
    return new ImmutableErrorEllipse(this.semiMajorAxis, newValue, this.angle);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ErrorEllipse#getAngle() angle} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for angle
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableErrorEllipse withAngle(Angle value) {
    if (this.angle == value) return this;
    Angle newValue = Objects.requireNonNull(value, "angle");
    return new ImmutableErrorEllipse(this.semiMajorAxis, this.semiMinorAxis, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableErrorEllipse} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Only ImmutableErrorEllipse instances can be equal here. Another ErrorEllipse implementation
    // holding the same values is not.
    return another instanceof ImmutableErrorEllipse
        && equalTo((ImmutableErrorEllipse) another);
  }

  private boolean equalTo(ImmutableErrorEllipse another) {
    return semiMajorAxis.equals(another.semiMajorAxis)
        && semiMinorAxis.equals(another.semiMinorAxis)
        && angle.equals(another.angle);
  }

  /**
   * Computes a hash code from attributes: {@code semiMajorAxis}, {@code semiMinorAxis}, {@code angle}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h * 33 + fieldHash with int wraparound, so field order matters. Starting
    // from 5381, a first field hash of 0 gives 177573.
    int h = 5381;
    h += (h << 5) + semiMajorAxis.hashCode();
    h += (h << 5) + semiMinorAxis.hashCode();
    h += (h << 5) + angle.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ErrorEllipse} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ErrorEllipse{"
        + "semiMajorAxis=" + semiMajorAxis
        + ", semiMinorAxis=" + semiMinorAxis
        + ", angle=" + angle
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link ErrorEllipse} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ErrorEllipse instance
   */
  public static ImmutableErrorEllipse copyOf(ErrorEllipse instance) {
    // Returns the argument itself, not a copy, when it is already immutable.
    if (instance instanceof ImmutableErrorEllipse) {
      return (ImmutableErrorEllipse) instance;
    }
    return ImmutableErrorEllipse.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableErrorEllipse ImmutableErrorEllipse}.
   * <pre>
   * ImmutableErrorEllipse.builder()
   *    .semiMajorAxis(com.landetia.ltg.common.dto.units.Distance) // required {@link ErrorEllipse#getSemiMajorAxis() semiMajorAxis}
   *    .semiMinorAxis(com.landetia.ltg.common.dto.units.Distance) // required {@link ErrorEllipse#getSemiMinorAxis() semiMinorAxis}
   *    .angle(com.landetia.ltg.common.dto.units.Angle) // required {@link ErrorEllipse#getAngle() angle}
   *    .build();
   * </pre>
   * @return A new ImmutableErrorEllipse builder
   */
  public static ImmutableErrorEllipse.Builder builder() {
    return new ImmutableErrorEllipse.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableErrorEllipse ImmutableErrorEllipse}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Each required attribute has one bit. initBits starts at 0x7 with all three set, and each
     * setter clears its own bit.
     */
    private static final long INIT_BIT_SEMI_MAJOR_AXIS = 0x1L;
    private static final long INIT_BIT_SEMI_MINOR_AXIS = 0x2L;
    private static final long INIT_BIT_ANGLE = 0x4L;
    private long initBits = 0x7L;

    private @Nullable Distance semiMajorAxis;
    private @Nullable Distance semiMinorAxis;
    private @Nullable Angle angle;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ErrorEllipse} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(ErrorEllipse instance) {
      // Every attribute is overwritten. A null from any accessor of the source fails in the
      // matching setter with NullPointerException.
      Objects.requireNonNull(instance, "instance");
      semiMajorAxis(instance.getSemiMajorAxis());
      semiMinorAxis(instance.getSemiMinorAxis());
      angle(instance.getAngle());
      return this;
    }

    /**
     * Initializes the value for the {@link ErrorEllipse#getSemiMajorAxis() semiMajorAxis} attribute.
     * @param semiMajorAxis The value for semiMajorAxis 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder semiMajorAxis(Distance semiMajorAxis) {
      // Setting an attribute twice keeps the last value, and clearing a bit that is already clear
      // is harmless.
      this.semiMajorAxis = Objects.requireNonNull(semiMajorAxis, "semiMajorAxis");
      initBits &= ~INIT_BIT_SEMI_MAJOR_AXIS;
      return this;
    }

    /**
     * Initializes the value for the {@link ErrorEllipse#getSemiMinorAxis() semiMinorAxis} attribute.
     * @param semiMinorAxis The value for semiMinorAxis 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder semiMinorAxis(Distance semiMinorAxis) {
      this.semiMinorAxis = Objects.requireNonNull(semiMinorAxis, "semiMinorAxis");
      initBits &= ~INIT_BIT_SEMI_MINOR_AXIS;
      return this;
    }

    /**
     * Initializes the value for the {@link ErrorEllipse#getAngle() angle} attribute.
     * @param angle The value for angle 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder angle(Angle angle) {
      this.angle = Objects.requireNonNull(angle, "angle");
      initBits &= ~INIT_BIT_ANGLE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableErrorEllipse ImmutableErrorEllipse}.
     * @return An immutable instance of ErrorEllipse
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableErrorEllipse build() {
      // Any remaining bit means a required attribute was never set. For example, with only
      // semiMajorAxis set, initBits is 0x6 and the message lists [semiMinorAxis, angle].
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableErrorEllipse(semiMajorAxis, semiMinorAxis, angle);
    }

    /**
     * Names are listed in declaration order, lowest bit first.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_SEMI_MAJOR_AXIS) != 0) attributes.add("semiMajorAxis");
      if ((initBits & INIT_BIT_SEMI_MINOR_AXIS) != 0) attributes.add("semiMinorAxis");
      if ((initBits & INIT_BIT_ANGLE) != 0) attributes.add("angle");
      return "Cannot build ErrorEllipse, some of required attributes are not set " + attributes;
    }
  }
}
