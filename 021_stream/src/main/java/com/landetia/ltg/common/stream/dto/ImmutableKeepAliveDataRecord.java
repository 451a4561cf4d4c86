package com.landetia.ltg.common.stream.dto;

import com.landetia.ltg.common.dto.units.SourceStatus;
import com.landetia.ltg.common.dto.units.TimeRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link KeepAliveDataRecord}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableKeepAliveDataRecord.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableKeepAliveDataRecord<T extends TimeRecord>
    implements KeepAliveDataRecord<T> {
  // isTypeA is a separate flag; the builder accepts any mix of flag and present optionals.
  private final boolean isTypeA;
  private final SourceStatus status;
  @Nullable
  private final T aOptional;
  @Nullable
  private final TimeRecord bOptional;

  // Stores values without checks; every caller passes a status that has already been null-checked.
  private ImmutableKeepAliveDataRecord(
      boolean isTypeA,
      SourceStatus status,
      @Nullable T aOptional,
      @Nullable TimeRecord bOptional) {
    this.isTypeA = isTypeA;
    this.status = status;
    this.aOptional = aOptional;
    this.bOptional = bOptional;
  }

  /**
   * @return true if this contains A, false if this contains B
   */
  @Override
  public boolean isTypeA() {
    return isTypeA;
  }

  @Override
  public SourceStatus getStatus() {
    return status;
  }

  @Override
  public Optional<T> getAOptional() {
    // A null field is returned as an empty Optional, never as null.
    return Optional.ofNullable(aOptional);
  }

  @Override
  public Optional<TimeRecord> getBOptional() {
    return Optional.ofNullable(bOptional);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link KeepAliveDataRecord#isTypeA() isTypeA} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isTypeA
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKeepAliveDataRecord<T> withIsTypeA(boolean value) {
    // Unchanged flag returns this instance rather than a copy.
    if (this.isTypeA == value) return this;
    return new ImmutableKeepAliveDataRecord<>(value, this.status, this.aOptional, this.bOptional);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link KeepAliveDataRecord#getStatus() status} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for status
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKeepAliveDataRecord<T> withStatus(SourceStatus value) {
    // The identity check runs first. Status is never null here, so a null argument fails the check
    // and is rejected by requireNonNull.
    if (this.status == value) return this;
    SourceStatus newValue = Objects.requireNonNull(value, "status");
    return new ImmutableKeepAliveDataRecord<>(this.isTypeA, newValue, this.aOptional, this.bOptional);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link KeepAliveDataRecord#getAOptional() aOptional} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for aOptional
   * @return A modified copy of {@code this} object
   */
  public final ImmutableKeepAliveDataRecord<T> withAOptional(T value) {
    // The null check runs before the identity check, so null is rejected even though the field
    // itself may be null.
    T newValue = Objects.requireNonNull(value, "aOptional");
    if (this.aOptional == newValue) return this;
    return new ImmutableKeepAliveDataRecord<>(this.isTypeA, this.status, newValue, this.bOptional);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link KeepAliveDataRecord#getAOptional() aOptional} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for aOptional
   * @return A modified copy of {@code this} object
   */
  public final ImmutableKeepAliveDataRecord<T> withAOptional(Optional<? extends T> optional) {
    // An empty Optional clears the field; if the field is already null, this instance is returned.
    T value = optional.orElse(null);
    if (this.aOptional == value) return this;
    return new ImmutableKeepAliveDataRecord<>(this.isTypeA, this.status, value, this.bOptional);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link KeepAliveDataRecord#getBOptional() bOptional} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for bOptional
   * @return A modified copy of {@code this} object
   */
  public final ImmutableKeepAliveDataRecord<T> withBOptional(TimeRecord value) {
    // Null is rejected before the identity check; use the Optional overload to clear the value.
    TimeRecord newValue = Objects.requireNonNull(value, "bOptional");
    if (this.bOptional == newValue) return this;
    return new ImmutableKeepAliveDataRecord<>(this.isTypeA, this.status, this.aOptional, newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link KeepAliveDataRecord#getBOptional() bOptional} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for bOptional
   * @return A modified copy of {@code this} object
   */
  public final ImmutableKeepAliveDataRecord<T> withBOptional(Optional<? extends TimeRecord> optional) {
    // An empty Optional clears the field; if the field is already null, this instance is returned.
    TimeRecord value = optional.orElse(null);
    if (this.bOptional == value) return this;
    return new ImmutableKeepAliveDataRecord<>(this.isTypeA, this.status, this.aOptional, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableKeepAliveDataRecord} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableKeepAliveDataRecord<?>
        && equalTo((ImmutableKeepAliveDataRecord<?>) another);
  }

  @SuppressWarnings("MethodCanBeStatic")
  private boolean equalTo(ImmutableKeepAliveDataRecord<?> another) {
    // Status uses plain equals because it is never null. The optionals use Objects.equals because
    // either may be null.
    return isTypeA == another.isTypeA
        && status.equals(another.status)
        && Objects.equals(aOptional, another.aOptional)
        && Objects.equals(bOptional, another.bOptional);
  }

  /**
   * Computes a hash code from attributes: {@code isTypeA}, {@code status}, {@code aOptional}, {@code bOptional}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + fieldHash, and int overflow wraps silently. For example,
    // with isTypeA true the first step gives 5381 * 33 + 1231 = 178804.
    int h = 5381;
    h += (h << 5) + Boolean.hashCode(isTypeA);
    h += (h << 5) + status.hashCode();
    h += (h << 5) + Objects.hashCode(aOptional);
    h += (h << 5) + Objects.hashCode(bOptional);
    return h;
  }

  /**
   * Prints the immutable value {@code KeepAliveDataRecord} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("KeepAliveDataRecord{");
    builder.append("isTypeA=").append(isTypeA);
    builder.append(", ");
    builder.append("status=").append(status);
    // Absent optionals are left out of the text instead of being printed as null.
    if (aOptional != null) {
      builder.append(", ");
      builder.append("aOptional=").append(aOptional);
    }
    if (bOptional != null) {
      builder.append(", ");
      builder.append("bOptional=").append(bOptional);
    }
    return builder.append("}").toString();
  }

  /**
   * Creates an immutable copy of a {@link KeepAliveDataRecord} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable KeepAliveDataRecord instance
   */
  public static <T extends TimeRecord> ImmutableKeepAliveDataRecord<T> copyOf(KeepAliveDataRecord<T> instance) {
    // Returns the same instance without copying; the cast is unchecked.
    if (instance instanceof ImmutableKeepAliveDataRecord<?>) {
      return (ImmutableKeepAliveDataRecord<T>) instance;
    }
    return ImmutableKeepAliveDataRecord.<T>builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableKeepAliveDataRecord ImmutableKeepAliveDataRecord}.
   * <pre>
   * ImmutableKeepAliveDataRecord.&amp;lt;T&amp;gt;builder()
   *    .isTypeA(boolean) // required {@link KeepAliveDataRecord#isTypeA() isTypeA}
   *    .status(com.landetia.ltg.common.dto.units.SourceStatus) // required {@link KeepAliveDataRecord#getStatus() status}
   *    .aOptional(T) // optional {@link KeepAliveDataRecord#getAOptional() aOptional}
   *    .bOptional(com.landetia.ltg.common.dto.units.TimeRecord) // optional {@link KeepAliveDataRecord#getBOptional() bOptional}
   *    .build();
   * </pre>
   * @return A new ImmutableKeepAliveDataRecord builder
   */
  public static <T extends TimeRecord> ImmutableKeepAliveDataRecord.Builder<T> builder() {
    return new ImmutableKeepAliveDataRecord.Builder<>();
  }

  /**
   * Builds instances of type {@link ImmutableKeepAliveDataRecord ImmutableKeepAliveDataRecord}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder<T extends TimeRecord> {
    /**
     * Each required attribute owns one bit. initBits starts with both bits set (0x3), and a bit is
     * cleared when its setter runs.
     */
    private static final long INIT_BIT_IS_TYPE_A = 0x1L;
    private static final long INIT_BIT_STATUS = 0x2L;
    private long initBits = 0x3L;

    private boolean isTypeA;
    @Nullable
    private SourceStatus status;
    @Nullable
    private T aOptional;
    @Nullable
    private TimeRecord bOptional;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code KeepAliveDataRecord<T>} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> from(KeepAliveDataRecord<T> instance) {
      // Optionals are copied only when present. A value already set on this builder survives if
      // the source instance lacks it.
      Objects.requireNonNull(instance, "instance");
      isTypeA(instance.isTypeA());
      status(instance.getStatus());
      Optional<T> aOptionalOptional = instance.getAOptional();
      if (aOptionalOptional.isPresent()) {
        aOptional(aOptionalOptional);
      }
      Optional<TimeRecord> bOptionalOptional = instance.getBOptional();
      if (bOptionalOptional.isPresent()) {
        bOptional(bOptionalOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link KeepAliveDataRecord#isTypeA() isTypeA} attribute.
     * @param isTypeA The value for isTypeA 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> isTypeA(boolean isTypeA) {
      this.isTypeA = isTypeA;
      // Clears this attribute's bit so build() no longer reports it as missing.
      initBits &= ~INIT_BIT_IS_TYPE_A;
      return this;
    }

    /**
     * Initializes the value for the {@link KeepAliveDataRecord#getStatus() status} attribute.
     * @param status The value for status 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> status(SourceStatus status) {
      // Null is rejected here, so a built instance always has a status.
      this.status = Objects.requireNonNull(status, "status");
      initBits &= ~INIT_BIT_STATUS;
      return this;
    }

    /**
     * Initializes the optional value {@link KeepAliveDataRecord#getAOptional() aOptional} to aOptional.
     * @param aOptional The value for aOptional
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> aOptional(T aOptional) {
      this.aOptional = Objects.requireNonNull(aOptional, "aOptional");
      return this;
    }

    /**
     * Initializes the optional value {@link KeepAliveDataRecord#getAOptional() aOptional} to aOptional.
     * @param aOptional The value for aOptional
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> aOptional(Optional<? extends T> aOptional) {
      // An empty Optional clears any value set earlier on this builder.
      this.aOptional = aOptional.orElse(null);
      return this;
    }

    /**
     * Initializes the optional value {@link KeepAliveDataRecord#getBOptional() bOptional} to bOptional.
     * @param bOptional The value for bOptional
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> bOptional(TimeRecord bOptional) {
      this.bOptional = Objects.requireNonNull(bOptional, "bOptional");
      return this;
    }

    /**
     * Initializes the optional value {@link KeepAliveDataRecord#getBOptional() bOptional} to bOptional.
     * @param bOptional The value for bOptional
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder<T> bOptional(Optional<? extends TimeRecord> bOptional) {
      // An empty Optional clears any value set earlier on this builder.
      this.bOptional = bOptional.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableKeepAliveDataRecord ImmutableKeepAliveDataRecord}.
     * @return An immutable instance of KeepAliveDataRecord
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableKeepAliveDataRecord<T> build() {
      // Any bit still set means a required setter was never called; build fails instead of
      // producing a record without a status.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableKeepAliveDataRecord<>(
          isTypeA,
          status,
          aOptional,
          bOptional);
    }

    /**
     * Lists every missing attribute, so both names appear when neither setter ran.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_IS_TYPE_A) != 0) attributes.add("isTypeA");
      if ((initBits & INIT_BIT_STATUS) != 0) attributes.add("status");
      return "Cannot build KeepAliveDataRecord, some of required attributes are not set " + attributes;
    }
  }
}
