package com.landetia.ltg.common.dto.units;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Time range consisting of min and max times.
 * Both minimum and maximum time is optional.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableTimeNanosRange implements TimeNanosRange {
  /**
   * Either bound may be null, meaning it is absent; the getters wrap each one in an Optional so
   * callers never see the null.
   */
  private final @Nullable TimeNanos minTime;
  private final @Nullable TimeNanos maxTime;

  /**
   * Stores the bounds as given, with no null check and no check that minTime precedes maxTime.
   * Only the with-methods and the Builder call it.
   */
  private ImmutableTimeNanosRange(@Nullable TimeNanos minTime, @Nullable TimeNanos maxTime) {
    this.minTime = minTime;
    this.maxTime = maxTime;
  }

  /**
   * Minimum time.
   * @return the minTime
   */
  @Override
  public Optional<TimeNanos> getMinTime() {
    return Optional.ofNullable(minTime);
  }

  /**
   * Maximum time.
   * @return the maxTime
   */
  @Override
  public Optional<TimeNanos> getMaxTime() {
    return Optional.ofNullable(maxTime);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TimeNanosRange#getMinTime() minTime} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for minTime
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTimeNanosRange withMinTime(TimeNanos value) {
    // Null is rejected here, so use the Optional overload to clear minTime. The identity check
    // means an equal but distinct TimeNanos still yields a new instance.
    TimeNanos newValue = Objects.requireNonNull(value, "minTime");
    if (this.minTime == newValue) return this;
    return new ImmutableTimeNanosRange(newValue, this.maxTime);
  }

  /**
   * Copy the current immutable object by setting the optional value of the
   * {@link TimeNanosRange#getMinTime() minTime} attribute. An empty Optional clears the value.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional An Optional providing a value for minTime
   * @return A modified copy of {@code this} object
   */
  public final ImmutableTimeNanosRange withMinTime(Optional<? extends TimeNanos> optional) {
    // An empty Optional maps to null, so clearing an already absent minTime returns this
    // unchanged.
    TimeNanos value = optional.orElse(null);
    if (this.minTime == value) return this;
    return new ImmutableTimeNanosRange(value, this.maxTime);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TimeNanosRange#getMaxTime() maxTime} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxTime
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTimeNanosRange withMaxTime(TimeNanos value) {
    // Same rules as withMinTime(TimeNanos): null throws NullPointerException with the message
    // "maxTime".
    TimeNanos newValue = Objects.requireNonNull(value, "maxTime");
    if (this.maxTime == newValue) return this;
    return new ImmutableTimeNanosRange(this.minTime, newValue);
  }

  /**
   * Copy the current immutable object by setting the optional value of the
   * {@link TimeNanosRange#getMaxTime() maxTime} attribute. An empty Optional clears the value.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional An Optional providing a value for maxTime
   * @return A modified copy of {@code this} object
   */
  public final ImmutableTimeNanosRange withMaxTime(Optional<? extends TimeNanos> optional) {
    // An empty Optional clears maxTime. If it was already absent, null == null holds and this is
    // returned.
    TimeNanos value = optional.orElse(null);
    if (this.maxTime == value) return this;
    return new ImmutableTimeNanosRange(this.minTime, value);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTimeNanosRange && equalTo((ImmutableTimeNanosRange) another);
  }

  /**
   * Objects.equals treats two absent bounds as equal, so two fully empty ranges compare equal.
   */
  private boolean equalTo(ImmutableTimeNanosRange another) {
    return Objects.equals(minTime, another.minTime)
        && Objects.equals(maxTime, another.maxTime);
  }

  @Override
  public int hashCode() {
    // Computes h = h * 33 + hash for each field, wrapping silently on int overflow. With both
    // bounds absent this gives 5381 * 33 = 177573, then 177573 * 33 = 5859909.
    int h = 5381;
    h += (h << 5) + Objects.hashCode(minTime);
    h += (h << 5) + Objects.hashCode(maxTime);
    return h;
  }

  /**
   * Prints the immutable value {@code TimeNanosRange} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("TimeNanosRange{");
    if (minTime != null) {
      builder.append("minTime=").append(minTime);
    }
    if (maxTime != null) {
      // "TimeNanosRange{" is 15 characters, so a longer builder means minTime was appended and a
      // separator is needed.
      if (builder.length() > 15) builder.append(", ");
      builder.append("maxTime=").append(maxTime);
    }
    return builder.append("}").toString();
  }

  /**
   * Creates an immutable copy of a {@code TimeNanosRange} value.
   * If the instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return An immutable instance of TimeNanosRange
   */
  public static ImmutableTimeNanosRange copyOf(TimeNanosRange instance) {
    // Returning the same instance is fine because this class cannot change after construction.
    if (instance instanceof ImmutableTimeNanosRange) {
      return (ImmutableTimeNanosRange) instance;
    }
    // A fresh builder starts with both bounds null, so absent values in instance stay absent in
    // the copy.
    return ImmutableTimeNanosRange.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableTimeNanosRange ImmutableTimeNanosRange}.
   * @return A new ImmutableTimeNanosRange builder
   */
  public static Builder builder() {
    return new ImmutableTimeNanosRange.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableTimeNanosRange ImmutableTimeNanosRange}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    private @Nullable TimeNanos minTime;
    private @Nullable TimeNanos maxTime;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code TimeNanosRange} instance.
   * <br>
   * <strong>Attribute values present in the given instance will replace those in the builder.</strong>
   * <br>
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(TimeNanosRange instance) {
      // Only present values are copied. An absent bound in instance leaves whatever the builder
      // already holds rather than clearing it.
      Objects.requireNonNull(instance, "instance");
      Optional<TimeNanos> minTimeOptional = instance.getMinTime();
      if (minTimeOptional.isPresent()) {
        minTime(minTimeOptional);
      }
      Optional<TimeNanos> maxTimeOptional = instance.getMaxTime();
      if (maxTimeOptional.isPresent()) {
        maxTime(maxTimeOptional);
      }
      return this;
    }

    /**
   * Initializes the value for the {@link TimeNanosRange#getMinTime() minTime} attribute.
   * <br>
   * <strong>Regular attribute values will be replaced with this value.</strong>
   * <br>
     * @param minTime The value for minTime
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder minTime(TimeNanos minTime) {
      this.minTime = Objects.requireNonNull(minTime, "minTime");
      return this;
    }

    /**
   * Initializes the optional value {@link TimeNanosRange#getMinTime() minTime} to minTime.
   * <br>
   * <strong>Regular attribute values will be replaced with this value.</strong>
   * <br>
     * @param minTime The optional value minTime
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder minTime(Optional<? extends TimeNanos> minTime) {
      // Unlike minTime(TimeNanos), an empty Optional here clears a value set earlier.
      this.minTime = minTime.orElse(null);
      return this;
    }

    /**
   * Initializes the value for the {@link TimeNanosRange#getMaxTime() maxTime} attribute.
   * <br>
   * <strong>Regular attribute values will be replaced with this value.</strong>
   * <br>
     * @param maxTime The value for maxTime
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder maxTime(TimeNanos maxTime) {
      this.maxTime = Objects.requireNonNull(maxTime, "maxTime");
      return this;
    }

    /**
   * Initializes the optional value {@link TimeNanosRange#getMaxTime() maxTime} to maxTime.
   * <br>
   * <strong>Regular attribute values will be replaced with this value.</strong>
   * <br>
     * @param maxTime The optional value maxTime
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder maxTime(Optional<? extends TimeNanos> maxTime) {
      this.maxTime = maxTime.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableTimeNanosRange ImmutableTimeNanosRange}.
     * @return An immutable instance of TimeNanosRange
     */
    public ImmutableTimeNanosRange build() {
      // No attribute is required, so an untouched builder yields a range with both bounds absent.
      return new ImmutableTimeNanosRange(minTime, maxTime);
    }
  }
}
