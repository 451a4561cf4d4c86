package com.landetia.ds.ltg.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable pair of non-null LocalDateTime values. Instances come only from the builder, which
 * rejects null and missing values, or from the with-methods, which reject null. So equals and
 * hashCode read both fields without null checks.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableAvailableTimes implements AvailableTimes {
  private final LocalDateTime start;
  private final LocalDateTime end;

  private ImmutableAvailableTimes(LocalDateTime start, LocalDateTime end) {
    this.start = start;
    this.end = end;
  }

  /**
   * @return The value of the {@code start} attribute
   */
  @JsonProperty("start")
  @Override
  public LocalDateTime start() {
    return start;
  }

  /**
   * @return The value of the {@code end} attribute
   */
  @JsonProperty("end")
  @Override
  public LocalDateTime end() {
    return end;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AvailableTimes#start() start} attribute. A reference check is used to prevent copying of the same value by returning
   * {@code this}.
   * 
   * @param value A new value for start
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAvailableTimes withStart(LocalDateTime value) {
    // This compares references, not equality. An equal but distinct LocalDateTime still produces a
    // new copy. A null argument never matches the non-null field, so requireNonNull below rejects
    // it.
    if (this.start == value) {
      return this;
    }
    LocalDateTime newValue = Objects.requireNonNull(value, "start");
    return new ImmutableAvailableTimes(newValue, this.end);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link AvailableTimes#end() end} attribute. A reference check is used to prevent copying of the same value by returning
   * {@code this}.
   * 
   * @param value A new value for end
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAvailableTimes withEnd(LocalDateTime value) {
    if (this.end == value) {
      return this;
    }
    LocalDateTime newValue = Objects.requireNonNull(value, "end");
    return new ImmutableAvailableTimes(this.start, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableAvailableTimes} that have equal attribute values.
   * 
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) {
      return true;
    }
    return another instanceof ImmutableAvailableTimes
        && equalTo((ImmutableAvailableTimes) another);
  }

  /**
   * Both fields are non-null by construction, so calling equals on them cannot throw.
   */
  private boolean equalTo(ImmutableAvailableTimes another) {
    return start.equals(another.start) && end.equals(another.end);
  }

  /**
   * Computes a hash code from attributes: {@code start}, {@code end}.
   * 
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // This is h = h * 33 + hash for each attribute, starting at 5381. For example, a start hash of
    // 1 gives 5381 * 33 + 1 = 177574. Int overflow wraps silently, which a hash allows.
    int h = 5381;
    h += (h << 5) + start.hashCode();
    h += (h << 5) + end.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code AvailableTimes} with attribute values.
   * 
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "AvailableTimes{" + "start=" + start + ", end=" + end + "}";
  }

  /**
   * Utility type used to simplify and decouple serialization.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements AvailableTimes {
    /**
     * Jackson binds only through the annotated setters, because field auto-detection is off.
     * Fields stay null when absent from the input. The accessors below throw because fromJson
     * reads these fields directly and never calls them.
     */
    @Nullable LocalDateTime start;
    @Nullable LocalDateTime end;

    @JsonProperty("start")
    public void setStart(LocalDateTime start) {
      this.start = start;
    }

    @JsonProperty("end")
    public void setEnd(LocalDateTime end) {
      this.end = end;
    }

    @Override
    public LocalDateTime start() {
      throw new UnsupportedOperationException();
    }

    @Override
    public LocalDateTime end() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this factory method, kept for Jackson
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableAvailableTimes fromJson(Json json) {
    // An absent or JSON-null attribute is skipped here, so build() throws IllegalStateException
    // naming it instead of creating an instance with a null field.
    Builder builder = new Builder();
    if (json.start != null) {
      builder.start(json.start);
    }
    if (json.end != null) {
      builder.end(json.end);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link AvailableTimes} value. Uses accessors to get values to initialize the new immutable instance. If an instance is already immutable, it is returned as
   * is.
   * 
   * @param instance The instance to copy
   * @return A copied immutable AvailableTimes instance
   */
  public static ImmutableAvailableTimes copyOf(AvailableTimes instance) {
    // This returns the same instance without copying.
    if (instance instanceof ImmutableAvailableTimes) {
      return (ImmutableAvailableTimes) instance;
    }
    // Values come from the instance's accessors. A null from either one makes the builder throw
    // NullPointerException.
    return ImmutableAvailableTimes.builder().from(instance).build();
  }

  /**
   * Creates a builder for {@link ImmutableAvailableTimes ImmutableAvailableTimes}.
   * 
   * <pre>
   * ImmutableAvailableTimes.builder()
   *    .start(java.time.LocalDateTime) // required {@link AvailableTimes#start() start}
   *    .end(java.time.LocalDateTime) // required {@link AvailableTimes#end() end}
   *    .build();
   * </pre>
   * 
   * @return A new ImmutableAvailableTimes builder
   */
  public static ImmutableAvailableTimes.Builder builder() {
    return new ImmutableAvailableTimes.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableAvailableTimes ImmutableAvailableTimes}. Initialize attributes and then invoke the {@link #build()} method to create an immutable instance.
   * <p>
   * <em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection, but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Each required attribute owns one bit. initBits starts with all bits set, and each setter
     * clears its own bit. Adding a required attribute needs a new bit and a larger initial mask.
     */
    private static final long INIT_BIT_START = 0x1L;
    private static final long INIT_BIT_END = 0x2L;
    private long initBits = 0x3L;

    private @Nullable LocalDateTime start;
    private @Nullable LocalDateTime end;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code AvailableTimes} instance. Attribute values will be replaced with those from the given instance.
     * 
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(AvailableTimes instance) {
      Objects.requireNonNull(instance, "instance");
      start(instance.start());
      end(instance.end());
      return this;
    }

    /**
     * Initializes the value for the {@link AvailableTimes#start() start} attribute.
     * 
     * @param start The value for start
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("start")
    public final Builder start(LocalDateTime start) {
      this.start = Objects.requireNonNull(start, "start");
      // Setting an attribute again keeps the bit cleared, and the last value wins.
      initBits &= ~INIT_BIT_START;
      return this;
    }

    /**
     * Initializes the value for the {@link AvailableTimes#end() end} attribute.
     * 
     * @param end The value for end
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("end")
    public final Builder end(LocalDateTime end) {
      this.end = Objects.requireNonNull(end, "end");
      initBits &= ~INIT_BIT_END;
      return this;
    }

    /**
     * Builds a new {@link ImmutableAvailableTimes ImmutableAvailableTimes}.
     * 
     * @return An immutable instance of AvailableTimes
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableAvailableTimes build() {
      // Any bit still set means an attribute was never given. Building anyway would break the
      // non-null rule that equals and hashCode rely on.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableAvailableTimes(start, end);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      // Only unset attributes are listed. For example, initBits 0x2 gives "[end]".
      if ((initBits & INIT_BIT_START) != 0)
        attributes.add("start");
      if ((initBits & INIT_BIT_END) != 0)
        attributes.add("end");
      return "Cannot build AvailableTimes, some of required attributes are not set " + attributes;
    }
  }
}
