package com.landetia.ltg.common.calc.geoenv.gndcond;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value type for GroundConductivity. Every instance built through the builder or withCode has
 * passed checkRange, so code is in 1..10.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableGroundConductivity implements GroundConductivity {
  private final int code;

  // Performs no range check itself; only validate enforces the range.
  private ImmutableGroundConductivity(int code) {
    this.code = code;
  }

  /**
   * @return The value of the {@code code} attribute
   */
  @Override
  public int getCode() {
    return code;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GroundConductivity#getCode() code} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for code
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGroundConductivity withCode(int value) {
    // The same code returns this. Any other value is range-checked and throws
    // IllegalArgumentException outside 1..10.
    if (this.code == value) return this;
    return validate(new ImmutableGroundConductivity(value));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableGroundConductivity} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableGroundConductivity
        && equalTo((ImmutableGroundConductivity) another);
  }

  private boolean equalTo(ImmutableGroundConductivity another) {
    return code == another.code;
  }

  /**
   * Computes a hash code from attributes: {@code code}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    // Gives 33 * 5381 + code, that is 177573 + code, so code 10 hashes to 177583.
    h += (h << 5) + code;
    return h;
  }

  /**
   * Prints the immutable value {@code GroundConductivity} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "GroundConductivity{"
        + "code=" + code
        + "}";
  }

  // Runs the interface check, so the builder and withCode share one range rule.
  private static ImmutableGroundConductivity validate(ImmutableGroundConductivity instance) {
    instance.checkRange();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link GroundConductivity} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GroundConductivity instance
   */
  public static ImmutableGroundConductivity copyOf(GroundConductivity instance) {
    // Other implementations go through the builder and are therefore range-checked.
    if (instance instanceof ImmutableGroundConductivity) {
      return (ImmutableGroundConductivity) instance;
    }
    return ImmutableGroundConductivity.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGroundConductivity ImmutableGroundConductivity}.
   * <pre>
   * ImmutableGroundConductivity.builder()
   *    .code(int) // required {@link GroundConductivity#getCode() code}
   *    .build();
   * </pre>
   * @return A new ImmutableGroundConductivity builder
   */
  public static ImmutableGroundConductivity.Builder builder() {
    return new ImmutableGroundConductivity.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableGroundConductivity ImmutableGroundConductivity}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_CODE = 0x1L;
    /**
     * The bit records whether code was set, because the int field defaults to 0 and cannot show
     * absence.
     */
    private long initBits = 0x1L;

    private int code;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code GroundConductivity} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(GroundConductivity instance) {
      Objects.requireNonNull(instance, "instance");
      code(instance.getCode());
      return this;
    }

    /**
     * Initializes the value for the {@link GroundConductivity#getCode() code} attribute.
     * @param code The value for code 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder code(int code) {
      this.code = code;
      initBits &= ~INIT_BIT_CODE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableGroundConductivity ImmutableGroundConductivity}.
     * @return An immutable instance of GroundConductivity
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableGroundConductivity build() {
      // An unset code throws IllegalStateException; a set but out-of-range code throws
      // IllegalArgumentException from validate.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableGroundConductivity.validate(new ImmutableGroundConductivity(code));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_CODE) != 0) attributes.add("code");
      return "Cannot build GroundConductivity, some of required attributes are not set " + attributes;
    }
  }
}
