package com.landetia.ltg.common.calc.geoenv.gndcond;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value type for GroundConductivityMatrix. Arrays are copied when entering through the builder or
 * with-methods and when leaving through the getters, so the stored arrays are never shared with
 * callers. Array lengths and contents are not checked.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableGroundConductivityMatrix implements GroundConductivityMatrix {
  private final int[] lCode;
  private final int[] map;

  // Stores the given arrays as they are. Every caller passes a fresh copy that it does not keep.
  private ImmutableGroundConductivityMatrix(int[] lCode, int[] map) {
    this.lCode = lCode;
    this.map = map;
  }

  /**
   * @return A cloned {@code lCode} array
   */
  @Override
  public int[] getLCode() {
    // Returns a new copy on every call, so changes made by the caller do not reach this instance.
    // Each lookup in apply therefore copies both tables.
    return lCode.clone();
  }

  /**
   * @return A cloned {@code map} array
   */
  @Override
  public int[] getMap() {
    return map.clone();
  }

  /**
   * Copy the current immutable object with elements that replace the content of an array
   * attribute {@link GroundConductivityMatrix#getLCode() lCode}.
   * The array is cloned before being saved as attribute values.
   * @param elements The non-null array elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableGroundConductivityMatrix withLCode(int... elements) {
    // There is no same-value shortcut, unlike the scalar with-methods, so a new instance is always
    // returned. A null array throws NullPointerException from clone.
    int[] newValue = elements.clone();
    return new ImmutableGroundConductivityMatrix(newValue, this.map);
  }

  /**
   * Copy the current immutable object with elements that replace the content of an array
   * attribute {@link GroundConductivityMatrix#getMap() map}.
   * The array is cloned before being saved as attribute values.
   * @param elements The non-null array elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableGroundConductivityMatrix withMap(int... elements) {
    int[] newValue = elements.clone();
    return new ImmutableGroundConductivityMatrix(this.lCode, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableGroundConductivityMatrix} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableGroundConductivityMatrix
        && equalTo((ImmutableGroundConductivityMatrix) another);
  }

  private boolean equalTo(ImmutableGroundConductivityMatrix another) {
    // Compares array contents, not references, so two separately loaded matrices with the same
    // data are equal.
    return Arrays.equals(lCode, another.lCode)
        && Arrays.equals(map, another.map);
  }

  /**
   * Computes a hash code from attributes: {@code lCode}, {@code map}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    // Uses content hashes to stay consistent with equals.
    h += (h << 5) + Arrays.hashCode(lCode);
    h += (h << 5) + Arrays.hashCode(map);
    return h;
  }

  /**
   * Prints the immutable value {@code GroundConductivityMatrix} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Prints every element, which for a full table means thousands of numbers.
    return "GroundConductivityMatrix{"
        + "lCode=" + Arrays.toString(lCode)
        + ", map=" + Arrays.toString(map)
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link GroundConductivityMatrix} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GroundConductivityMatrix instance
   */
  public static ImmutableGroundConductivityMatrix copyOf(GroundConductivityMatrix instance) {
    // Other implementations are read through their getters, whose results the builder copies
    // again.
    if (instance instanceof ImmutableGroundConductivityMatrix) {
      return (ImmutableGroundConductivityMatrix) instance;
    }
    return ImmutableGroundConductivityMatrix.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGroundConductivityMatrix ImmutableGroundConductivityMatrix}.
   * <pre>
   * ImmutableGroundConductivityMatrix.builder()
   *    .lCode(int[]) // required {@link GroundConductivityMatrix#getLCode() lCode}
   *    .map(int[]) // required {@link GroundConductivityMatrix#getMap() map}
   *    .build();
   * </pre>
   * @return A new ImmutableGroundConductivityMatrix builder
   */
  public static ImmutableGroundConductivityMatrix.Builder builder() {
    return new ImmutableGroundConductivityMatrix.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableGroundConductivityMatrix ImmutableGroundConductivityMatrix}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * One bit per required array; build fails until both lCode and map are set.
     */
    private static final long INIT_BIT_L_CODE = 0x1L;
    private static final long INIT_BIT_MAP = 0x2L;
    private long initBits = 0x3L;

    private @Nullable int[] lCode;
    private @Nullable int[] map;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code GroundConductivityMatrix} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(GroundConductivityMatrix instance) {
      Objects.requireNonNull(instance, "instance");
      lCode(instance.getLCode());
      map(instance.getMap());
      return this;
    }

    /**
     * Initializes the value for the {@link GroundConductivityMatrix#getLCode() lCode} attribute.
     * <p><em>If not set, this attribute must be specified.</em>
     * @param lCode The elements for lCode
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder lCode(int... lCode) {
      // Copies the argument, so later changes to the caller's array do not reach the built value.
      // A null argument throws NullPointerException.
      this.lCode = lCode.clone();
      initBits &= ~INIT_BIT_L_CODE;
      return this;
    }

    /**
     * Initializes the value for the {@link GroundConductivityMatrix#getMap() map} attribute.
     * <p><em>If not set, this attribute must be specified.</em>
     * @param map The elements for map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder map(int... map) {
      this.map = map.clone();
      initBits &= ~INIT_BIT_MAP;
      return this;
    }

    /**
     * Builds a new {@link ImmutableGroundConductivityMatrix ImmutableGroundConductivityMatrix}.
     * @return An immutable instance of GroundConductivityMatrix
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableGroundConductivityMatrix build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // The arrays were cloned when set, and the builder never modifies them in place, so passing
      // them on directly keeps the instance isolated.
      return new ImmutableGroundConductivityMatrix(lCode, map);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_L_CODE) != 0) attributes.add("lCode");
      if ((initBits & INIT_BIT_MAP) != 0) attributes.add("map");
      return "Cannot build GroundConductivityMatrix, some of required attributes are not set " + attributes;
    }
  }
}
