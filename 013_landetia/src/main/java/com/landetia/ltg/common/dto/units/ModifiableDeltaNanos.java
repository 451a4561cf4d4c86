package com.landetia.ltg.common.dto.units;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Modifiable implementation of {@link DeltaNanos}.
 */
@ParametersAreNonnullByDefault
@NotThreadSafe
public final class ModifiableDeltaNanos implements DeltaNanos {

  /**
   * Holds 0x1 while nanos is unassigned. setNanos clears it, and unsetNanos or clear restore it.
   */
  private long initBits = 0x1L;

  private static final long INIT_BIT_NANOS = 0x1L;

  private long nanos;

  private ModifiableDeltaNanos() {}

  /**
   * Constructs a new modifiable {@code DeltaNanos} instance with no attributes set.
   * @return A new modifiable DeltaNanos instance
   */
  public static ModifiableDeltaNanos create() {
    return new ModifiableDeltaNanos();
  }

  /**
   * @return The value of the {@code nanos} attribute
   */
  @Override
  public final long getNanos() {
    // Throws IllegalStateException when nanos was never set, so an unset value is never reported
    // as 0.
    if (!nanosIsSet()) checkRequiredAttributes();
    return nanos;
  }

  public ModifiableDeltaNanos clear() {
    initBits = 0x1L;
    nanos = 0L;
    return this;
  }

  /**
   * Copy the given instance attribute values to modifiable attributes.
   * A generic value source of type {@code DeltaNanos} is used.
   * @param instance Instance object to copy values
   * @return {@code this} for use in a chained invocation
   */
  public ModifiableDeltaNanos from(DeltaNanos instance) {
    Objects.requireNonNull(instance, "instance");
    // instance.getNanos() itself throws if the source is an unset ModifiableDeltaNanos.
    setNanos(instance.getNanos());
    return this;
  }

  public ModifiableDeltaNanos setNanos(long nanos) {
    this.nanos = nanos;
    initBits &= ~INIT_BIT_NANOS;
    return this;
  }

  /**
   * Checks if the {@link DeltaNanos#getNanos() nanos} attribute is set.
   * @return {@code true} if set, {@code false} if not set
   */
  public final boolean nanosIsSet() {
    return (initBits & INIT_BIT_NANOS) == 0;
  }

  /**
   * Unsets the {@link DeltaNanos#getNanos() nanos} attribute.
   * @return {@code this} for use in a chained invocation
   */
  public final ModifiableDeltaNanos unsetNanos() {
    initBits |= INIT_BIT_NANOS;
    nanos = 0L;
    return this;
  }

  /**
   * Checks if DeltaNanos is initialized.
   * @return {@code true} if it is initialized, {@code false} if not initialized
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
    return "DeltaNanos in not initialized, some of the required attributes are not set " + attributes;
  }

  /**
   * Creates an immutable copy of this {@link ModifiableDeltaNanos} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * @return A new immutable DeltaNanos instance
   */
  public final ImmutableDeltaNanos toImmutable() {
    // Fails fast on an unset value before copying through the getter.
    checkRequiredAttributes();
    return ImmutableDeltaNanos.copyOf(this);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    if (!(another instanceof ModifiableDeltaNanos)) return false;
    ModifiableDeltaNanos other = (ModifiableDeltaNanos) another;
    // Distinct instances are equal only when both are initialized and hold the same nanos.
    if (isInitialized() && other.isInitialized()) {
      return equalTo(other);
    }
    return false;
  }

  private boolean equalTo(ModifiableDeltaNanos another) {
    return nanos == another.nanos;
  }

  @Override
  public int hashCode() {
    int h = 5381;
    // Long.hashCode folds the high and low 32 bits together; nanos 1 gives 5381 * 33 + 1 = 177574.
    h += (h << 5) + Long.hashCode(nanos);
    return h;
  }

  @Override
  public String toString() {
    return "ModifiableDeltaNanos{"
        + "nanos=" + (nanosIsSet() ? getNanos() : "?")
        + "}";
  }
}
