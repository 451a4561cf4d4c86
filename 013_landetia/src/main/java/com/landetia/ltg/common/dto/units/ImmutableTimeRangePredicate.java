package com.landetia.ltg.common.dto.units;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Predicate which tests if the time of timed object is within time range
 *
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableTimeRangePredicate<T extends TimeRecord> implements TimeRangePredicate<T> {
  /**
   * Both bounds are required and never null here, unlike in ImmutableTimeNanosRange.
   */
  private final TimeNanos minTime;
  private final TimeNanos maxTime;

  /**
   * Arguments are non-null here because build checks initBits and the with-methods call
   * requireNonNull.
   */
  private ImmutableTimeRangePredicate(TimeNanos minTime, TimeNanos maxTime) {
    this.minTime = minTime;
    this.maxTime = maxTime;
  }

  /**
   * Minimum time.
   * @return the minTime
   */
  @Override
  public TimeNanos getMinTime() {
    return minTime;
  }

  /**
   * Maximum time.
   * @return the maxTime
   */
  @Override
  public TimeNanos getMaxTime() {
    return maxTime;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TimeRangePredicate#getMinTime() minTime} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for minTime
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTimeRangePredicate<T> withMinTime(TimeNanos value) {
    // The identity check runs first. Since minTime is never null, a null value fails it and then
    // throws NullPointerException.
    if (this.minTime == value) return this;
    TimeNanos newValue = Objects.requireNonNull(value, "minTime");
    return new ImmutableTimeRangePredicate<>(newValue, this.maxTime);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TimeRangePredicate#getMaxTime() maxTime} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxTime
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTimeRangePredicate<T> withMaxTime(TimeNanos value) {
    if (this.maxTime == value) return this;
    TimeNanos newValue = Objects.requireNonNull(value, "maxTime");
    return new ImmutableTimeRangePredicate<>(this.minTime, newValue);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // The raw cast ignores T, so predicates over different record types with the same bounds are
    // equal.
    return another instanceof ImmutableTimeRangePredicate && equalTo((ImmutableTimeRangePredicate) another);
  }

  private boolean equalTo(ImmutableTimeRangePredicate<T> another) {
    return minTime.equals(another.minTime)
        && maxTime.equals(another.maxTime);
  }

  @Override
  public int hashCode() {
    int h = 5381;
    // Uses the same multiply-by-33 scheme as ImmutableTimeNanosRange. The fields are non-null, so
    // hashCode is called directly.
    h += (h << 5) + minTime.hashCode();
    h += (h << 5) + maxTime.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code TimeRangePredicate} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "TimeRangePredicate{"
        + "minTime=" + minTime
        + ", maxTime=" + maxTime
        + "}";
  }

  /**
   * Creates an immutable copy of a {@code TimeRangePredicate} value.
   * If the instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return An immutable instance of TimeRangePredicate
   */
  public static <T extends TimeRecord> ImmutableTimeRangePredicate<T> copyOf(TimeRangePredicate<T> instance) {
    // T is erased at runtime, so any ImmutableTimeRangePredicate is returned unchanged through an
    // unchecked cast.
    if (instance instanceof ImmutableTimeRangePredicate<?>) {
      return (ImmutableTimeRangePredicate<T>) instance;
    }
    return ImmutableTimeRangePredicate.<T>builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableTimeRangePredicate ImmutableTimeRangePredicate}.
   * @return A new ImmutableTimeRangePredicate builder
   */
  public static <T extends TimeRecord> Builder<T> builder() {
    return new ImmutableTimeRangePredicate.Builder<>();
  }

  /**
   * Builds instances of type {@link ImmutableTimeRangePredicate ImmutableTimeRangePredicate}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder<T extends TimeRecord> {
    private static final long INIT_BIT_MIN_TIME = 0x1L;
    private static final long INIT_BIT_MAX_TIME = 0x2L;
    /**
     * Bit 0 marks minTime as unset and bit 1 marks maxTime; 0x3 means both are still missing.
     */
    private long initBits = 0x3L;

    private @Nullable TimeNanos minTime;
    private @Nullable TimeNanos maxTime;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code TimeRangePredicate} instance.
   * <br>
   * <strong>Regular attribute values will be replaced with those from the given instance.</strong>
   * <br>
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> from(TimeRangePredicate<T> instance) {
      Objects.requireNonNull(instance, "instance");
      // Both getters must return non-null here, otherwise requireNonNull in the setter throws.
      minTime(instance.getMinTime());
      maxTime(instance.getMaxTime());
      return this;
    }

    /**
   * Initializes the value for the {@link TimeRangePredicate#getMinTime() minTime} attribute.
   * <br>
   * <strong>Regular attribute values will be replaced with this value.</strong>
   * <br>
     * @param minTime The value for minTime 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> minTime(TimeNanos minTime) {
      this.minTime = Objects.requireNonNull(minTime, "minTime");
      // Clearing the bit records that minTime was supplied. Setting it again leaves the bit
      // cleared.
      initBits &= ~INIT_BIT_MIN_TIME;
      return this;
    }

    /**
   * Initializes the value for the {@link TimeRangePredicate#getMaxTime() maxTime} attribute.
   * <br>
   * <strong>Regular attribute values will be replaced with this value.</strong>
   * <br>
     * @param maxTime The value for maxTime 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> maxTime(TimeNanos maxTime) {
      this.maxTime = Objects.requireNonNull(maxTime, "maxTime");
      initBits &= ~INIT_BIT_MAX_TIME;
      return this;
    }

    /**
     * Builds a new {@link ImmutableTimeRangePredicate ImmutableTimeRangePredicate}.
     * @return An immutable instance of TimeRangePredicate
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableTimeRangePredicate<T> build() {
      // Any remaining bit means a required attribute was never set. For example, setting only
      // minTime leaves 0x2 and the message lists [maxTime].
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableTimeRangePredicate<>(minTime, maxTime);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_MIN_TIME) != 0) attributes.add("minTime");
      if ((initBits & INIT_BIT_MAX_TIME) != 0) attributes.add("maxTime");
      return "Cannot build TimeRangePredicate, some of required attributes are not set " + attributes;
    }
  }
}
