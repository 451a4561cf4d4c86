package com.landetia.ltg.common.stream.processing;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.TimeRecord;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link SortBuffer}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableSortBuffer.builder()}.
 * @see SortBuffer
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableSortBuffer<T extends TimeRecord>
    extends SortBuffer<T> {
  // Never null: the builder value, or the SortBuffer default, is checked before it is stored.
  private final DeltaNanos holdDuration;

  private ImmutableSortBuffer(Builder<T> builder) {
    // The SortBuffer default is used only when the builder holds no value. A null default fails
    // the build with NullPointerException naming holdDuration.
    this.holdDuration = builder.holdDuration != null
        ? builder.holdDuration
        : Objects.requireNonNull(super.getHoldDuration(), "holdDuration");
  }

  // Used only by withHoldDuration, which has already rejected null.
  private ImmutableSortBuffer(DeltaNanos holdDuration) {
    this.holdDuration = holdDuration;
  }

  /**
   * The minimum time records are buffered to not get out of order.
   * @return The delta used in filtering out late arriving messages
   */
  @Override
  DeltaNanos getHoldDuration() {
    // Has package access only, like the method it overrides, so code outside this package cannot
    // read the value through this type.
    return holdDuration;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link SortBuffer#getHoldDuration() holdDuration} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for holdDuration
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSortBuffer<T> withHoldDuration(DeltaNanos value) {
    // The reference compare runs before the null check. Passing the current instance returns this,
    // and null throws.
    if (this.holdDuration == value) return this;
    DeltaNanos newValue = Objects.requireNonNull(value, "holdDuration");
    return new ImmutableSortBuffer<T>(newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableSortBuffer} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableSortBuffer<?>
        && equalTo((ImmutableSortBuffer<?>) another);
  }

  private boolean equalTo(ImmutableSortBuffer<?> another) {
    // Equality follows DeltaNanos.equals, so distinct but equal durations give equal instances.
    return holdDuration.equals(another.holdDuration);
  }

  /**
   * Computes a hash code from attributes: {@code holdDuration}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    // Gives 5381*33 + hash = 177573 + holdDuration.hashCode(), wrapping on int overflow.
    h += (h << 5) + holdDuration.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code SortBuffer} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "SortBuffer{"
        + "holdDuration=" + holdDuration
        +  "}";
  }

  /**
   * Creates an immutable copy of a {@link SortBuffer} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable SortBuffer instance
   */
  public static <T extends TimeRecord> ImmutableSortBuffer<T> copyOf(SortBuffer<T> instance) {
    if (instance instanceof ImmutableSortBuffer<?>) {
      return (ImmutableSortBuffer<T>) instance;
    }
    return ImmutableSortBuffer.<T>builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableSortBuffer ImmutableSortBuffer}.
   * <pre>
   * ImmutableSortBuffer.&lt;T&gt;builder()
   *    .holdDuration(com.landetia.ltg.common.dto.units.DeltaNanos) // optional {@link SortBuffer#getHoldDuration() holdDuration}
   *    .build();
   * </pre>
   * @return A new ImmutableSortBuffer builder
   */
  public static <T extends TimeRecord> ImmutableSortBuffer.Builder<T> builder() {
    return new ImmutableSortBuffer.Builder<T>();
  }

  /**
   * Builds instances of type {@link ImmutableSortBuffer ImmutableSortBuffer}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder<T extends TimeRecord> {
    private @Nullable DeltaNanos holdDuration;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code SortBuffer} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> from(SortBuffer<T> instance) {
      Objects.requireNonNull(instance, "instance");
      // from() always sets holdDuration, so a copy never uses the default.
      holdDuration(instance.getHoldDuration());
      return this;
    }

    /**
     * Initializes the value for the {@link SortBuffer#getHoldDuration() holdDuration} attribute.
     * @param holdDuration The value for holdDuration 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> holdDuration(DeltaNanos holdDuration) {
      this.holdDuration = Objects.requireNonNull(holdDuration, "holdDuration");
      return this;
    }

    /**
     * Builds a new {@link ImmutableSortBuffer ImmutableSortBuffer}.
     * @return An immutable instance of SortBuffer
     */
    public ImmutableSortBuffer<T> build() {
      return new ImmutableSortBuffer<T>(this);
    }
  }
}
