package com.landetia.ltg.common.dto.units;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

@ParametersAreNonnullByDefault
@NotThreadSafe
public final class ModifiableTimeNanos
    implements TimeNanos {
  private static final long INIT_BIT_NANOS = 0x1L;
  private long initBits = 0x1L;

  private long nanos;

  private ModifiableTimeNanos() {
  }

  /**
   * Creates a mutable builder for {@link TimeNanos TimeNanos}.
   * @return A new ModifiableTimeNanos
   */
  public static ModifiableTimeNanos create() {
    return new ModifiableTimeNanos();
  }

  @Override
  public final long getNanos() {
    if (!nanosIsSet()) checkRequiredAttributes();
    return nanos;
  }

  /**
   * Clears the value of this {@code ModifiableTimeNanos} to have all empty/default values.
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableTimeNanos clear() {
    initBits = 0x1L;
    nanos = 0L;
    return this;
  }

  /**
   * Fill a builder with attribute values from the provided {@code TimeNanos} instance.
   * Regular attribute values will be replaced with those from the given instance.
   * @param instance The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableTimeNanos from(TimeNanos instance) {
    Objects.requireNonNull(instance, "instance");
    setNanos(instance.getNanos());
    return this;
  }

  /**
   * Initializes the value for the {@link TimeNanos#getNanos() nanos} attribute.
   * @param nanos The value for nanos 
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableTimeNanos setNanos(long nanos) {
    this.nanos = nanos;
    initBits &= ~INIT_BIT_NANOS;
    return this;
  }

  /**
   * Checks if attribute {@code nanos} is set for this builder.
   * @return A {@code boolean} value for presence of attribute  
   */
  public final boolean nanosIsSet() {
    return (initBits & INIT_BIT_NANOS) == 0;
  }

  /**
   * Sets attribute {@code nanos} to be unset.
   * @return {@code this} builder for use in a chained invocation
   */
  public final ModifiableTimeNanos unsetNanos() {
    initBits |= INIT_BIT_NANOS;
    nanos = 0L;
    return this;
  }

  /**
   * Checks if builder is initialized with all declared attributes set.
   * @return {@code true} if this builder are initialized with all declared mandatory attributes,
   *     {@code false} otherwise
   */
  public final boolean isInitialized() {
    return initBits == 0;
  }

  private void checkRequiredAttributes() {
    if (!isInitialized()) {
      throw new IllegalStateException(formatRequiredAttributesMessage());
    }
  }

  private String formatRequiredAttributesMessage() {
    List<String> attributes = new ArrayList<>();
    if (!nanosIsSet()) attributes.add("nanos");
    return "TimeNanos in not initialized, some of the required attributes are not set " + attributes;
  }

  /**
   * Returns the created {@code ImmutableTimeNanos} or throws an IllegalStateException if any
   * required attributes are missing.
   * @return A new ImmutableTimeNanos
   */
  public final ImmutableTimeNanos toImmutable() {
    checkRequiredAttributes();
    return ImmutableTimeNanos.copyOf(this);
  }

  /**
   * This instance is equal to all instances of {@code ModifiableTimeNanos} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    if (!(another instanceof ModifiableTimeNanos)) return false;
    ModifiableTimeNanos other = (ModifiableTimeNanos) another;
    if (!isInitialized() || !other.isInitialized()) {
      return false;
    }

    return equalTo(other);
  }

  private boolean equalTo(ModifiableTimeNanos another) {
    return nanos == another.nanos;
  }

  /**
   * Computes a hash code from attributes: {@code nanos}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Long.hashCode(nanos);
    return h;
  }

  /**
   * Prints the value {@code TimeNanos}.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ModifiableTimeNanos{"
        + "nanos=" + (nanosIsSet() ? getNanos() : "?")
        + "}";
  }
}
