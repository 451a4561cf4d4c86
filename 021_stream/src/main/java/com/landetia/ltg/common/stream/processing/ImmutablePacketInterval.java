package com.landetia.ltg.common.stream.processing;

import com.landetia.ltg.common.dto.units.DeltaNanos;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link PacketInterval}.
 * <p>
 * Use the builder to create immutable instances: {@code ImmutablePacketInterval.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutablePacketInterval implements PacketInterval {
  private final DeltaNanos interval;

  private ImmutablePacketInterval(Builder builder) {
    // An unset builder value falls back to the interface default, which must not be null.
    this.interval = builder.interval != null
        ? builder.interval
        : Objects.requireNonNull(PacketInterval.super.getInterval(), "interval");
  }

  // Used only by withInterval, which has already rejected null.
  private ImmutablePacketInterval(DeltaNanos interval) {
    this.interval = interval;
  }

  /**
   * The interval buffer the data before it emits it.
   */
  @Override
  public DeltaNanos getInterval() {
    return interval;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PacketInterval#getInterval() interval} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for interval
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePacketInterval withInterval(DeltaNanos value) {
    // This is a reference comparison only; an equal but distinct value still produces a copy. Null
    // is rejected after the check.
    if (this.interval == value) return this;
    DeltaNanos newValue = Objects.requireNonNull(value, "interval");
    return new ImmutablePacketInterval(newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutablePacketInterval} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutablePacketInterval
        && equalTo((ImmutablePacketInterval) another);
  }

  private boolean equalTo(ImmutablePacketInterval another) {
    return interval.equals(another.interval);
  }

  /**
   * Computes a hash code from attributes: {@code interval}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    // The same h * 33 + value scheme: 177573 plus the interval's hash.
    h += (h << 5) + interval.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code PacketInterval} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "PacketInterval{"
        + "interval=" + interval
        + "}";
  }

  /**
   * Construct a new immutable {@code ImmutablePacketInterval} instance.
   * @param instance The instance to copy
   * @return A copied immutable ImmutablePacketInterval instance
   */
  public static ImmutablePacketInterval copyOf(PacketInterval instance) {
    // An instance that is already an ImmutablePacketInterval is returned unchanged.
    if (instance instanceof ImmutablePacketInterval) {
      return (ImmutablePacketInterval) instance;
    }
    return ImmutablePacketInterval.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutablePacketInterval ImmutablePacketInterval}.
   * @return A new ImmutablePacketInterval builder
   */
  public static ImmutablePacketInterval.Builder builder() {
    return new ImmutablePacketInterval.Builder();
  }

  /**
   * Builds instances of type {@link ImmutablePacketInterval ImmutablePacketInterval}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    @Nullable
    private DeltaNanos interval;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code PacketInterval} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(PacketInterval instance) {
      Objects.requireNonNull(instance, "instance");
      interval(instance.getInterval());
      return this;
    }

    /**
     * Initializes the value for the {@link PacketInterval#getInterval() interval} attribute.
     * @param interval The value for interval 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder interval(DeltaNanos interval) {
      // Null is rejected when set, so build only falls back to the default when interval was never
      // called.
      this.interval = Objects.requireNonNull(interval, "interval");
      return this;
    }

    /**
     * Builds a new {@link ImmutablePacketInterval ImmutablePacketInterval}.
     * @return An immutable instance of PacketInterval
     */
    public ImmutablePacketInterval build() {
      return new ImmutablePacketInterval(this);
    }
  }
}
