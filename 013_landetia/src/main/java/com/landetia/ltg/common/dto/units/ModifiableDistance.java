package com.landetia.ltg.common.dto.units;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Modifiable implementation of {@link Distance}.
 */
@ParametersAreNonnullByDefault
@NotThreadSafe
public final class ModifiableDistance implements Distance {

  /**
   * Tracks whether meters has been assigned: 0x1 means unset, 0 means set.
   */
  private long initBits = 0x1L;

  private static final long INIT_BIT_METERS = 0x1L;

  private float meters;

  private ModifiableDistance() {}

  /**
   * Constructs a new modifiable {@code Distance} instance with no attributes set.
   * @return A new modifiable Distance instance
   */
  public static ModifiableDistance create() {
    return new ModifiableDistance();
  }

  /**
   * @return The value of the {@code meters} attribute
   */
  @Override
  public final float getMeters() {
    // An unset meters throws IllegalStateException rather than yielding 0.
    if (!metersIsSet()) checkRequiredAttributes();
    return meters;
  }

  public ModifiableDistance clear() {
    initBits = 0x1L;
    meters = 0;
    return this;
  }

  /**
   * Copy the given instance attribute values to modifiable attributes.
   * A generic value source of type {@code Distance} is used.
   * @param instance Instance object to copy values
   * @return {@code this} for use in a chained invocation
   */
  public ModifiableDistance from(Distance instance) {
    Objects.requireNonNull(instance, "instance");
    // Copying from an unset ModifiableDistance throws, because its getMeters checks first.
    setMeters(instance.getMeters());
    return this;
  }

  public ModifiableDistance setMeters(float meters) {
    this.meters = meters;
    initBits &= ~INIT_BIT_METERS;
    return this;
  }

  /**
   * Checks if the {@link Distance#getMeters() meters} attribute is set.
   * @return {@code true} if set, {@code false} if not set
   */
  public final boolean metersIsSet() {
    return (initBits & INIT_BIT_METERS) == 0;
  }

  /**
   * Unsets the {@link Distance#getMeters() meters} attribute.
   * @return {@code this} for use in a chained invocation
   */
  public final ModifiableDistance unsetMeters() {
    // Zeroing meters makes an unset instance hash the same as a freshly created one.
    initBits |= INIT_BIT_METERS;
    meters = 0;
    return this;
  }

  /**
   * Checks if Distance is initialized.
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
    if (!metersIsSet()) attributes.add("meters");
    return "Distance in not initialized, some of the required attributes are not set " + attributes;
  }

  /**
   * Creates an immutable copy of this {@link ModifiableDistance} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * @return A new immutable Distance instance
   */
  public final ImmutableDistance toImmutable() {
    // Throws when meters is unset instead of building an ImmutableDistance from a default value.
    checkRequiredAttributes();
    return ImmutableDistance.copyOf(this);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    if (!(another instanceof ModifiableDistance)) return false;
    ModifiableDistance other = (ModifiableDistance) another;
    // An unset instance equals only itself.
    if (isInitialized() && other.isInitialized()) {
      return equalTo(other);
    }
    return false;
  }

  private boolean equalTo(ModifiableDistance another) {
    // floatToIntBits treats NaN as equal to NaN and 0.0f as different from -0.0f.
    return Float.floatToIntBits(meters) == Float.floatToIntBits(another.meters);
  }

  @Override
  public int hashCode() {
    int h = 5381;
    // Uses the same scheme as the other values. The unset state is ignored, so unset and 0 meters
    // hash alike.
    h += (h << 5) + Float.hashCode(meters);
    return h;
  }

  @Override
  public String toString() {
    return "ModifiableDistance{"
        + "meters=" + (metersIsSet() ? getMeters() : "?")
        + "}";
  }
}
