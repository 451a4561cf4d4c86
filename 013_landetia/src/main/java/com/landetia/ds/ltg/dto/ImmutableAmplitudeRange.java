package com.landetia.ds.ltg.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link AmplitudeRange}.
 * Use the builder to create immutable instances:
 * {@code ImmutableAmplitudeRange.builder()}.
 */
@SuppressWarnings("all")
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableAmplitudeRange implements AmplitudeRange {
  /**
   * null means the bound is absent. Accessors wrap it in Optional.
   */
  private final @Nullable Float min;
  private final @Nullable Float max;

  private ImmutableAmplitudeRange(@Nullable Float min, @Nullable Float max) {
    this.min = min;
    this.max = max;
  }

  /**
   * @return inclusive
   */
  @JsonProperty("min")
  @Override
  public Optional<Float> min() {
    return Optional.ofNullable(min);
  }

  /**
   * @return inclusive
   */
  @JsonProperty("max")
  @Override
  public Optional<Float> max() {
    return Optional.ofNullable(max);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link AmplitudeRange#min() min} attribute.
   * @param value The value for min
   * @return A modified copy of {@code this} object
   */
  public final ImmutableAmplitudeRange withMin(float value) {
    // Boxed floats compare with Float.equals. So NaN equals NaN, while 0.0f and -0.0f count as
    // different and give a new copy.
    @Nullable Float newValue = value;
    if (Objects.equals(this.min, newValue)) return this;
    return new ImmutableAmplitudeRange(newValue, this.max);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link AmplitudeRange#min() min} attribute.
   * An equality check is used on inner value to determine whether the value should be changed.
   * @param optional A value for min
   * @return A modified copy of {@code this} object
   */
  public final ImmutableAmplitudeRange withMin(Optional<Float> optional) {
    // An empty Optional clears the bound.
    @Nullable Float value = optional.orElse(null);
    if (Objects.equals(this.min, value)) return this;
    return new ImmutableAmplitudeRange(value, this.max);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link AmplitudeRange#max() max} attribute.
   * @param value The value for max
   * @return A modified copy of {@code this} object
   */
  public final ImmutableAmplitudeRange withMax(float value) {
    @Nullable Float newValue = value;
    if (Objects.equals(this.max, newValue)) return this;
    return new ImmutableAmplitudeRange(this.min, newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link AmplitudeRange#max() max} attribute.
   * An equality check is used on inner value to determine whether the value should be changed.
   * @param optional A value for max
   * @return A modified copy of {@code this} object
   */
  public final ImmutableAmplitudeRange withMax(Optional<Float> optional) {
    @Nullable Float value = optional.orElse(null);
    if (Objects.equals(this.max, value)) return this;
    return new ImmutableAmplitudeRange(this.min, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableAmplitudeRange} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableAmplitudeRange
        && equalTo((ImmutableAmplitudeRange) another);
  }

  private boolean equalTo(ImmutableAmplitudeRange another) {
    // Objects.equals treats two absent bounds as equal and uses Float.equals semantics for present
    // ones.
    return Objects.equals(min, another.min)
        && Objects.equals(max, another.max);
  }

  /**
   * Computes a hash code from attributes: {@code min}, {@code max}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    // Same 33 * h + x scheme as other generated types. An absent bound contributes 0 through
    // Objects.hashCode.
    h += (h << 5) + Objects.hashCode(min);
    h += (h << 5) + Objects.hashCode(max);
    return h;
  }

  /**
   * Prints the immutable value {@code AmplitudeRange} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("AmplitudeRange{");
    if (min != null) {
      builder.append("min=").append(min);
    }
    if (max != null) {
      // 15 is the length of "AmplitudeRange{", so the comma appears only when min was printed.
      // Examples are "AmplitudeRange{min=1.0, max=2.0}", "AmplitudeRange{max=2.0}" and
      // "AmplitudeRange{}".
      if (builder.length() > 15) builder.append(", ");
      builder.append("max=").append(max);
    }
    return builder.append("}").toString();
  }

  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements AmplitudeRange {
    /**
     * These start empty, so a JSON object without min or max yields an unbounded side.
     */
    Optional<Float> min = Optional.empty();
    Optional<Float> max = Optional.empty();
    @JsonProperty("min")
    public void setMin(Optional<Float> min) {
      this.min = min;
    }
    @JsonProperty("max")
    public void setMax(Optional<Float> max) {
      this.max = max;
    }
    @Override
    public Optional<Float> min() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<Float> max() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method, for use by JSON framework only
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableAmplitudeRange fromJson(Json json) {
    ImmutableAmplitudeRange.Builder builder = ImmutableAmplitudeRange.builder();
    // The null checks cover a setter called with null. The bound then stays absent instead of
    // throwing in the builder.
    if (json.min != null) {
      builder.min(json.min);
    }
    if (json.max != null) {
      builder.max(json.max);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link AmplitudeRange} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable AmplitudeRange instance
   */
  public static ImmutableAmplitudeRange copyOf(AmplitudeRange instance) {
    // An existing immutable instance is returned as is. Other implementations are copied through
    // their accessors.
    if (instance instanceof ImmutableAmplitudeRange) {
      return (ImmutableAmplitudeRange) instance;
    }
    return ImmutableAmplitudeRange.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableAmplitudeRange ImmutableAmplitudeRange}.
   * <pre>
   * ImmutableAmplitudeRange.builder()
   *    .min(Float | java.util.Optional[Float]) // optional {@link AmplitudeRange#min() min}
   *    .max(Float | java.util.Optional[Float]) // optional {@link AmplitudeRange#max() max}
   *    .build();
   * </pre>
   * @return A new ImmutableAmplitudeRange builder
   */
  public static ImmutableAmplitudeRange.Builder builder() {
    return new ImmutableAmplitudeRange.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableAmplitudeRange ImmutableAmplitudeRange}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private @Nullable Float min;
    private @Nullable Float max;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code AmplitudeRange} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(AmplitudeRange instance) {
      // Absent bounds in the source do not clear bounds already set on this builder, so the result
      // may mix values.
      Objects.requireNonNull(instance, "instance");
      Optional<Float> minOptional = instance.min();
      if (minOptional.isPresent()) {
        min(minOptional);
      }
      Optional<Float> maxOptional = instance.max();
      if (maxOptional.isPresent()) {
        max(maxOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link AmplitudeRange#min() min} attribute.
     * @param min The value for min
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder min(float min) {
      // There is no check against max here or in build(). Ordering is only enforced through
      // isValid by callers.
      this.min = min;
      return this;
    }

    /**
     * Initializes the optional value {@link AmplitudeRange#min() min} to min.
     * @param min The value for min
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("min")
    public final Builder min(Optional<Float> min) {
      this.min = min.orElse(null);
      return this;
    }

    /**
     * Initializes the value for the {@link AmplitudeRange#max() max} attribute.
     * @param max The value for max
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder max(float max) {
      this.max = max;
      return this;
    }

    /**
     * Initializes the optional value {@link AmplitudeRange#max() max} to max.
     * @param max The value for max
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("max")
    public final Builder max(Optional<Float> max) {
      this.max = max.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableAmplitudeRange ImmutableAmplitudeRange}.
     * @return An immutable instance of AmplitudeRange
     */
    public ImmutableAmplitudeRange build() {
      // This never throws. Any combination of bounds is accepted, including min above max or no
      // bounds at all.
      return new ImmutableAmplitudeRange(min, max);
    }
  }
}
