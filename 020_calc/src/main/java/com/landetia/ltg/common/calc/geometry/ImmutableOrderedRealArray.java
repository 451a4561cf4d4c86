package com.landetia.ltg.common.calc.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link OrderedRealArray}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableOrderedRealArray.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableOrderedRealArray
    implements OrderedRealArray {
  // Never exposed directly: the builder and withArray clone on the way in, and getArray clones on
  // the way out.
  private final double[] array;

  private ImmutableOrderedRealArray(double[] array) {
    this.array = array;
  }

  /**
   * @return The value of the {@code array} attribute
   */
  @Override
  public double[] getArray() {
    // Every call allocates an n-element copy. OrderedRealArray.get and ensureOrdering call this on
    // each access.
    return array.clone();
  }

  /**
   * Copy the current immutable object with elements that replace the content of an attribute previously intialized with {@link #getArray() array}.
   * The given elements are cloned before use.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableOrderedRealArray withArray(double... elements) {
    // A null argument throws NullPointerException from clone. Calling withArray() with no
    // arguments gives an empty array, which is valid.
    double[] newValue = elements.clone();
    // Decreasing contents throw IllegalArgumentException. There is no reference shortcut, since
    // the input is always copied.
    return validate(new ImmutableOrderedRealArray(newValue));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableOrderedRealArray} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableOrderedRealArray
        && equalTo((ImmutableOrderedRealArray) another);
  }

  private boolean equalTo(ImmutableOrderedRealArray another) {
    // Element-wise comparison with Double.equals semantics: NaN equals NaN, and 0.0 does not equal
    // -0.0.
    return Arrays.equals(array, another.array);
  }

  /**
   * Computes a hash code from attributes: {@code array}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Arrays.hashCode(array);
    return h;
  }

  /**
   * Prints the immutable value {@code OrderedRealArray} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "OrderedRealArray{"
        + "array=" + Arrays.toString(array)
        + "}";
  }

  private static ImmutableOrderedRealArray validate(ImmutableOrderedRealArray instance) {
    // Only ordering is checked; an empty array passes.
    instance.ensureOrdering();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link OrderedRealArray} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable OrderedRealArray instance
   */
  public static ImmutableOrderedRealArray copyOf(OrderedRealArray instance) {
    if (instance instanceof ImmutableOrderedRealArray) {
      return (ImmutableOrderedRealArray) instance;
    }
    return ImmutableOrderedRealArray.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableOrderedRealArray ImmutableOrderedRealArray}.
   * <pre>
   * ImmutableOrderedRealArray.builder()
   *    .array(double...) // required {@link OrderedRealArray#getArray() array}
   *    .build();
   * </pre>
   * @return A new ImmutableOrderedRealArray builder
   */
  public static ImmutableOrderedRealArray.Builder builder() {
    return new ImmutableOrderedRealArray.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableOrderedRealArray ImmutableOrderedRealArray}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_ARRAY = 0x1L;
    private long initBits = 0x1L;

    private @Nullable double[] array;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code OrderedRealArray} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(OrderedRealArray instance) {
      Objects.requireNonNull(instance, "instance");
      // The array from the instance is cloned again by array(), whatever the source implementation
      // returns.
      array(instance.getArray());
      return this;
    }

    /**
     * Initializes the array for the {@link OrderedRealArray#getArray() array} attribute.
     * @param elements The elements for array
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder array(double... elements) {
      // Cloning means later writes to the caller's array do not reach the built value.
      this.array = elements.clone();
      initBits &= ~INIT_BIT_ARRAY;
      return this;
    }

    /**
     * Builds a new {@link ImmutableOrderedRealArray ImmutableOrderedRealArray}.
     * @return An immutable instance of OrderedRealArray
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableOrderedRealArray build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // array is non-null here, since initBits is 0 only after array() has run.
      return ImmutableOrderedRealArray.validate(new ImmutableOrderedRealArray(array));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ARRAY) != 0) attributes.add("array");
      return "Cannot build OrderedRealArray, some of required attributes are not set " + attributes;
    }
  }
}
