package com.landetia.ltg.common.dto.ld;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link LdLocationCalcInfo}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableLdLocationCalcInfo implements LdLocationCalcInfo {
  // A null field means the attribute is absent. Accessors turn it into an empty Optional, and
  // equals, hashCode and toString treat null as a value of its own.
  private final @Nullable Boolean isAngleUsed;
  private final @Nullable Boolean isTimeUsed;
  private final @Nullable Boolean isSignalUsed;
  private final @Nullable Boolean isTriangulateStart;
  private final @Nullable Boolean isBaselineStart;
  private final @Nullable Boolean isHyperbolicStart;

  // Private, so instances come only from the builder and the with methods. No checks are made;
  // nulls are stored as given.
  private ImmutableLdLocationCalcInfo(
      @Nullable Boolean isAngleUsed,
      @Nullable Boolean isTimeUsed,
      @Nullable Boolean isSignalUsed,
      @Nullable Boolean isTriangulateStart,
      @Nullable Boolean isBaselineStart,
      @Nullable Boolean isHyperbolicStart) {
    this.isAngleUsed = isAngleUsed;
    this.isTimeUsed = isTimeUsed;
    this.isSignalUsed = isSignalUsed;
    this.isTriangulateStart = isTriangulateStart;
    this.isBaselineStart = isBaselineStart;
    this.isHyperbolicStart = isHyperbolicStart;
  }

  /**
   * @return The value of the {@code isAngleUsed} attribute
   */
  @Override
  public Optional<Boolean> isAngleUsed() {
    // Absent unless set, so a missing flag is distinct from false.
    return Optional.ofNullable(isAngleUsed);
  }

  /**
   * @return The value of the {@code isTimeUsed} attribute
   */
  @Override
  public Optional<Boolean> isTimeUsed() {
    return Optional.ofNullable(isTimeUsed);
  }

  /**
   * @return The value of the {@code isSignalUsed} attribute
   */
  @Override
  public Optional<Boolean> isSignalUsed() {
    return Optional.ofNullable(isSignalUsed);
  }

  /**
   * @return The value of the {@code isTriangulateStart} attribute
   */
  @Override
  public Optional<Boolean> isTriangulateStart() {
    return Optional.ofNullable(isTriangulateStart);
  }

  /**
   * @return The value of the {@code isBaselineStart} attribute
   */
  @Override
  public Optional<Boolean> isBaselineStart() {
    return Optional.ofNullable(isBaselineStart);
  }

  /**
   * @return The value of the {@code isHyperbolicStart} attribute
   */
  @Override
  public Optional<Boolean> isHyperbolicStart() {
    return Optional.ofNullable(isHyperbolicStart);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdLocationCalcInfo#isAngleUsed() isAngleUsed} attribute.
   * An equality check is used to prevent copying if the value is the same.
   * @param value A new value for isAngleUsed
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdLocationCalcInfo withIsAngleUsed(boolean value) {
    // Boxed so that Objects.equals can compare it with a field that may be null.
    @Nullable Boolean newValue = value;
    // The same value returns this instance, so == shows that nothing changed; the other attributes
    // are carried over untouched.
    if (Objects.equals(this.isAngleUsed, newValue)) return this;
    return new ImmutableLdLocationCalcInfo(
        newValue,
        this.isTimeUsed,
        this.isSignalUsed,
        this.isTriangulateStart,
        this.isBaselineStart,
        this.isHyperbolicStart);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LdLocationCalcInfo#isAngleUsed() isAngleUsed} attribute.
   * @param optional An alternative {@code Optional} value for isAngleUsed, not nullable
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdLocationCalcInfo withIsAngleUsed(Optional<Boolean> optional) {
    // Empty clears the attribute. Empty on an already absent attribute also returns this.
    @Nullable Boolean value = optional.orElse(null);
    if (Objects.equals(this.isAngleUsed, value)) return this;
    return new ImmutableLdLocationCalcInfo(
        value,
        this.isTimeUsed,
        this.isSignalUsed,
        this.isTriangulateStart,
        this.isBaselineStart,
        this.isHyperbolicStart);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdLocationCalcInfo#isTimeUsed() isTimeUsed} attribute.
   * An equality check is used to prevent copying if the value is the same.
   * @param value A new value for isTimeUsed
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdLocationCalcInfo withIsTimeUsed(boolean value) {
    // Same pattern as withIsAngleUsed, but only the second constructor argument changes, so the
    // argument order must match the constructor.
    @Nullable Boolean newValue = value;
    if (Objects.equals(this.isTimeUsed, newValue)) return this;
    return new ImmutableLdLocationCalcInfo(
        this.isAngleUsed,
        newValue,
        this.isSignalUsed,
        this.isTriangulateStart,
        this.isBaselineStart,
        this.isHyperbolicStart);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LdLocationCalcInfo#isTimeUsed() isTimeUsed} attribute.
   * @param optional An alternative {@code Optional} value for isTimeUsed, not nullable
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdLocationCalcInfo withIsTimeUsed(Optional<Boolean> optional) {
    // Empty clears isTimeUsed; the other five values pass through in constructor order.
    @Nullable Boolean value = optional.orElse(null);
    if (Objects.equals(this.isTimeUsed, value)) return this;
    return new ImmutableLdLocationCalcInfo(
        this.isAngleUsed,
        value,
        this.isSignalUsed,
        this.isTriangulateStart,
        this.isBaselineStart,
        this.isHyperbolicStart);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdLocationCalcInfo#isSignalUsed() isSignalUsed} attribute.
   * An equality check is used to prevent copying if the value is the same.
   * @param value A new value for isSignalUsed
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdLocationCalcInfo withIsSignalUsed(boolean value) {
    // The third position is isSignalUsed. All six arguments share one type, so swapping two would
    // move values between attributes without any error.
    @Nullable Boolean newValue = value;
    if (Objects.equals(this.isSignalUsed, newValue)) return this;
    return new ImmutableLdLocationCalcInfo(
        this.isAngleUsed,
        this.isTimeUsed,
        newValue,
        this.isTriangulateStart,
        this.isBaselineStart,
        this.isHyperbolicStart);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LdLocationCalcInfo#isSignalUsed() isSignalUsed} attribute.
   * @param optional An alternative {@code Optional} value for isSignalUsed, not nullable
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdLocationCalcInfo withIsSignalUsed(Optional<Boolean> optional) {
    // Empty clears isSignalUsed; an equal value, including both absent, returns this.
    @Nullable Boolean value = optional.orElse(null);
    if (Objects.equals(this.isSignalUsed, value)) return this;
    return new ImmutableLdLocationCalcInfo(
        this.isAngleUsed,
        this.isTimeUsed,
        value,
        this.isTriangulateStart,
        this.isBaselineStart,
        this.isHyperbolicStart);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdLocationCalcInfo#isTriangulateStart() isTriangulateStart} attribute.
   * An equality check is used to prevent copying if the value is the same.
   * @param value A new value for isTriangulateStart
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdLocationCalcInfo withIsTriangulateStart(boolean value) {
    // The fourth argument is replaced; the rest are copied from this instance.
    @Nullable Boolean newValue = value;
    if (Objects.equals(this.isTriangulateStart, newValue)) return this;
    return new ImmutableLdLocationCalcInfo(
        this.isAngleUsed,
        this.isTimeUsed,
        this.isSignalUsed,
        newValue,
        this.isBaselineStart,
        this.isHyperbolicStart);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LdLocationCalcInfo#isTriangulateStart() isTriangulateStart} attribute.
   * @param optional An alternative {@code Optional} value for isTriangulateStart, not nullable
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdLocationCalcInfo withIsTriangulateStart(Optional<Boolean> optional) {
    // Empty clears isTriangulateStart; an unchanged value returns this without allocating.
    @Nullable Boolean value = optional.orElse(null);
    if (Objects.equals(this.isTriangulateStart, value)) return this;
    return new ImmutableLdLocationCalcInfo(
        this.isAngleUsed,
        this.isTimeUsed,
        this.isSignalUsed,
        value,
        this.isBaselineStart,
        this.isHyperbolicStart);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdLocationCalcInfo#isBaselineStart() isBaselineStart} attribute.
   * An equality check is used to prevent copying if the value is the same.
   * @param value A new value for isBaselineStart
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdLocationCalcInfo withIsBaselineStart(boolean value) {
    // The fifth argument is replaced; an equal stored value returns this.
    @Nullable Boolean newValue = value;
    if (Objects.equals(this.isBaselineStart, newValue)) return this;
    return new ImmutableLdLocationCalcInfo(
        this.isAngleUsed,
        this.isTimeUsed,
        this.isSignalUsed,
        this.isTriangulateStart,
        newValue,
        this.isHyperbolicStart);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LdLocationCalcInfo#isBaselineStart() isBaselineStart} attribute.
   * @param optional An alternative {@code Optional} value for isBaselineStart, not nullable
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdLocationCalcInfo withIsBaselineStart(Optional<Boolean> optional) {
    // Empty clears isBaselineStart; a present value is stored as given.
    @Nullable Boolean value = optional.orElse(null);
    if (Objects.equals(this.isBaselineStart, value)) return this;
    return new ImmutableLdLocationCalcInfo(
        this.isAngleUsed,
        this.isTimeUsed,
        this.isSignalUsed,
        this.isTriangulateStart,
        value,
        this.isHyperbolicStart);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LdLocationCalcInfo#isHyperbolicStart() isHyperbolicStart} attribute.
   * An equality check is used to prevent copying if the value is the same.
   * @param value A new value for isHyperbolicStart
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdLocationCalcInfo withIsHyperbolicStart(boolean value) {
    // The last argument is replaced; the first five come from this instance.
    @Nullable Boolean newValue = value;
    if (Objects.equals(this.isHyperbolicStart, newValue)) return this;
    return new ImmutableLdLocationCalcInfo(
        this.isAngleUsed,
        this.isTimeUsed,
        this.isSignalUsed,
        this.isTriangulateStart,
        this.isBaselineStart,
        newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link LdLocationCalcInfo#isHyperbolicStart() isHyperbolicStart} attribute.
   * @param optional An alternative {@code Optional} value for isHyperbolicStart, not nullable
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLdLocationCalcInfo withIsHyperbolicStart(Optional<Boolean> optional) {
    // Empty clears isHyperbolicStart; the same value returns this.
    @Nullable Boolean value = optional.orElse(null);
    if (Objects.equals(this.isHyperbolicStart, value)) return this;
    return new ImmutableLdLocationCalcInfo(
        this.isAngleUsed,
        this.isTimeUsed,
        this.isSignalUsed,
        this.isTriangulateStart,
        this.isBaselineStart,
        value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLdLocationCalcInfo} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    // Identity check first. Other types, including other LdLocationCalcInfo implementations, are
    // never equal.
    if (this == another) return true;
    return another instanceof ImmutableLdLocationCalcInfo
        && equalTo((ImmutableLdLocationCalcInfo) another);
  }

  private boolean equalTo(ImmutableLdLocationCalcInfo another) {
    // Null-safe per field: absent equals only absent, so an absent flag and false differ.
    return Objects.equals(isAngleUsed, another.isAngleUsed)
        && Objects.equals(isTimeUsed, another.isTimeUsed)
        && Objects.equals(isSignalUsed, another.isSignalUsed)
        && Objects.equals(isTriangulateStart, another.isTriangulateStart)
        && Objects.equals(isBaselineStart, another.isBaselineStart)
        && Objects.equals(isHyperbolicStart, another.isHyperbolicStart);
  }

  /**
   * Computes a hash code from attributes: {@code isAngleUsed}, {@code isTimeUsed}, {@code isSignalUsed}, {@code isTriangulateStart}, {@code isBaselineStart}, {@code isHyperbolicStart}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h * 33 + field hash, with int overflow wrapping. Boolean hashes are 1231
    // for true and 1237 for false, and null gives 0. For example, isAngleUsed true makes the first
    // step 5381 * 33 + 1231 = 178804.
    int h = 5381;
    // Field order matters: swapping two flags with different values gives a different hash.
    h += (h << 5) + Objects.hashCode(isAngleUsed);
    h += (h << 5) + Objects.hashCode(isTimeUsed);
    h += (h << 5) + Objects.hashCode(isSignalUsed);
    h += (h << 5) + Objects.hashCode(isTriangulateStart);
    h += (h << 5) + Objects.hashCode(isBaselineStart);
    h += (h << 5) + Objects.hashCode(isHyperbolicStart);
    return h;
  }

  /**
   * Prints the immutable value {@code LdLocationCalcInfo} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Only present attributes are printed; all absent gives LdLocationCalcInfo{}.
    StringBuilder builder = new StringBuilder("LdLocationCalcInfo{");
    if (isAngleUsed != null) {
      builder.append("isAngleUsed=").append(isAngleUsed);
    }
    if (isTimeUsed != null) {
      // A length greater than the prefix means an earlier attribute was appended, so a separator
      // is needed.
      if (builder.length() > "LdLocationCalcInfo{".length()) builder.append(", ");
      builder.append("isTimeUsed=").append(isTimeUsed);
    }
    if (isSignalUsed != null) {
      if (builder.length() > "LdLocationCalcInfo{".length()) builder.append(", ");
      builder.append("isSignalUsed=").append(isSignalUsed);
    }
    if (isTriangulateStart != null) {
      if (builder.length() > "LdLocationCalcInfo{".length()) builder.append(", ");
      builder.append("isTriangulateStart=").append(isTriangulateStart);
    }
    if (isBaselineStart != null) {
      if (builder.length() > "LdLocationCalcInfo{".length()) builder.append(", ");
      builder.append("isBaselineStart=").append(isBaselineStart);
    }
    if (isHyperbolicStart != null) {
      if (builder.length() > "LdLocationCalcInfo{".length()) builder.append(", ");
      builder.append("isHyperbolicStart=").append(isHyperbolicStart);
    }
    return builder.append("}").toString();
  }

  /**
   * Creates an immutable copy of a {@link LdLocationCalcInfo} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LdLocationCalcInfo instance
   */
  public static ImmutableLdLocationCalcInfo copyOf(LdLocationCalcInfo instance) {
    if (instance instanceof ImmutableLdLocationCalcInfo) {
      return (ImmutableLdLocationCalcInfo) instance;
    }
    // Other implementations are copied through the builder, and their absent values stay absent.
    return ImmutableLdLocationCalcInfo.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLdLocationCalcInfo ImmutableLdLocationCalcInfo}.
   * <pre>
   * ImmutableLdLocationCalcInfo.builder()
   *    .isAngleUsed(boolean) // optional {@link LdLocationCalcInfo#isAngleUsed() isAngleUsed}
   *    .isTimeUsed(boolean) // optional {@link LdLocationCalcInfo#isTimeUsed() isTimeUsed}
   *    .isSignalUsed(boolean) // optional {@link LdLocationCalcInfo#isSignalUsed() isSignalUsed}
   *    .isTriangulateStart(boolean) // optional {@link LdLocationCalcInfo#isTriangulateStart() isTriangulateStart}
   *    .isBaselineStart(boolean) // optional {@link LdLocationCalcInfo#isBaselineStart() isBaselineStart}
   *    .isHyperbolicStart(boolean) // optional {@link LdLocationCalcInfo#isHyperbolicStart() isHyperbolicStart}
   *    .build();
   * </pre>
   * @return A new ImmutableLdLocationCalcInfo builder
   */
  public static ImmutableLdLocationCalcInfo.Builder builder() {
    // Each call gives a fresh builder with all attributes absent.
    return new ImmutableLdLocationCalcInfo.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableLdLocationCalcInfo ImmutableLdLocationCalcInfo}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Null until set; build passes nulls through as absent attributes.
     */
    private @Nullable Boolean isAngleUsed;
    private @Nullable Boolean isTimeUsed;
    private @Nullable Boolean isSignalUsed;
    private @Nullable Boolean isTriangulateStart;
    private @Nullable Boolean isBaselineStart;
    private @Nullable Boolean isHyperbolicStart;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code LdLocationCalcInfo} instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(LdLocationCalcInfo instance) {
      // A null instance throws before anything is copied. Absent values are skipped, so several
      // from calls merge, with later present values winning.
      Objects.requireNonNull(instance, "instance");
      Optional<Boolean> isAngleUsedOptional = instance.isAngleUsed();
      if (isAngleUsedOptional.isPresent()) {
        isAngleUsed(isAngleUsedOptional);
      }
      Optional<Boolean> isTimeUsedOptional = instance.isTimeUsed();
      if (isTimeUsedOptional.isPresent()) {
        isTimeUsed(isTimeUsedOptional);
      }
      Optional<Boolean> isSignalUsedOptional = instance.isSignalUsed();
      if (isSignalUsedOptional.isPresent()) {
        isSignalUsed(isSignalUsedOptional);
      }
      Optional<Boolean> isTriangulateStartOptional = instance.isTriangulateStart();
      if (isTriangulateStartOptional.isPresent()) {
        isTriangulateStart(isTriangulateStartOptional);
      }
      Optional<Boolean> isBaselineStartOptional = instance.isBaselineStart();
      if (isBaselineStartOptional.isPresent()) {
        isBaselineStart(isBaselineStartOptional);
      }
      Optional<Boolean> isHyperbolicStartOptional = instance.isHyperbolicStart();
      if (isHyperbolicStartOptional.isPresent()) {
        isHyperbolicStart(isHyperbolicStartOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link LdLocationCalcInfo#isAngleUsed() isAngleUsed} attribute.
     * @param isAngleUsed The value for isAngleUsed 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isAngleUsed(boolean isAngleUsed) {
      // Autoboxed; setting again overwrites the previous value.
      this.isAngleUsed = isAngleUsed;
      return this;
    }

    /**
     * Initializes the optional value {@link LdLocationCalcInfo#isAngleUsed() isAngleUsed} to isAngleUsed.
     * @param isAngleUsed The value for isAngleUsed, not nullable
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isAngleUsed(Optional<Boolean> isAngleUsed) {
      // Empty resets the attribute to absent, even if it was set earlier.
      this.isAngleUsed = isAngleUsed.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link LdLocationCalcInfo#isTimeUsed() isTimeUsed} attribute.
     * @param isTimeUsed The value for isTimeUsed 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isTimeUsed(boolean isTimeUsed) {
      // Overwrites any earlier value, including one copied by from.
      this.isTimeUsed = isTimeUsed;
      return this;
    }

    /**
     * Initializes the optional value {@link LdLocationCalcInfo#isTimeUsed() isTimeUsed} to isTimeUsed.
     * @param isTimeUsed The value for isTimeUsed, not nullable
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isTimeUsed(Optional<Boolean> isTimeUsed) {
      // Empty clears a value set earlier; unlike from, this does not skip absent values.
      this.isTimeUsed = isTimeUsed.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link LdLocationCalcInfo#isSignalUsed() isSignalUsed} attribute.
     * @param isSignalUsed The value for isSignalUsed 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isSignalUsed(boolean isSignalUsed) {
      // Later calls win over earlier ones and over from.
      this.isSignalUsed = isSignalUsed;
      return this;
    }

    /**
     * Initializes the optional value {@link LdLocationCalcInfo#isSignalUsed() isSignalUsed} to isSignalUsed.
     * @param isSignalUsed The value for isSignalUsed, not nullable
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isSignalUsed(Optional<Boolean> isSignalUsed) {
      // Empty clears isSignalUsed, even if it was set before.
      this.isSignalUsed = isSignalUsed.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link LdLocationCalcInfo#isTriangulateStart() isTriangulateStart} attribute.
     * @param isTriangulateStart The value for isTriangulateStart 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isTriangulateStart(boolean isTriangulateStart) {
      // Overwrites any earlier isTriangulateStart.
      this.isTriangulateStart = isTriangulateStart;
      return this;
    }

    /**
     * Initializes the optional value {@link LdLocationCalcInfo#isTriangulateStart() isTriangulateStart} to isTriangulateStart.
     * @param isTriangulateStart The value for isTriangulateStart, not nullable
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isTriangulateStart(Optional<Boolean> isTriangulateStart) {
      // Empty clears isTriangulateStart.
      this.isTriangulateStart = isTriangulateStart.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link LdLocationCalcInfo#isBaselineStart() isBaselineStart} attribute.
     * @param isBaselineStart The value for isBaselineStart 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isBaselineStart(boolean isBaselineStart) {
      // Overwrites any earlier isBaselineStart.
      this.isBaselineStart = isBaselineStart;
      return this;
    }

    /**
     * Initializes the optional value {@link LdLocationCalcInfo#isBaselineStart() isBaselineStart} to isBaselineStart.
     * @param isBaselineStart The value for isBaselineStart, not nullable
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isBaselineStart(Optional<Boolean> isBaselineStart) {
      // Empty clears isBaselineStart.
      this.isBaselineStart = isBaselineStart.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link LdLocationCalcInfo#isHyperbolicStart() isHyperbolicStart} attribute.
     * @param isHyperbolicStart The value for isHyperbolicStart 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isHyperbolicStart(boolean isHyperbolicStart) {
      // Overwrites any earlier isHyperbolicStart.
      this.isHyperbolicStart = isHyperbolicStart;
      return this;
    }

    /**
     * Initializes the optional value {@link LdLocationCalcInfo#isHyperbolicStart() isHyperbolicStart} to isHyperbolicStart.
     * @param isHyperbolicStart The value for isHyperbolicStart, not nullable
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder isHyperbolicStart(Optional<Boolean> isHyperbolicStart) {
      // Empty clears isHyperbolicStart.
      this.isHyperbolicStart = isHyperbolicStart.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableLdLocationCalcInfo ImmutableLdLocationCalcInfo}.
     * @return An immutable instance of LdLocationCalcInfo
     */
    public ImmutableLdLocationCalcInfo build() {
      // Unset attributes stay absent. The builder is not reset, so building again gives an equal
      // but separate instance.
      return new ImmutableLdLocationCalcInfo(
          isAngleUsed,
          isTimeUsed,
          isSignalUsed,
          isTriangulateStart,
          isBaselineStart,
          isHyperbolicStart);
    }
  }
}
