package com.landetia.ltg.common.dto.units;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Modifiable implementation of {@link Angle}.
 */
@ParametersAreNonnullByDefault
@NotThreadSafe
public final class ModifiableAngle implements Angle {

  /**
   * The bit is set while radians is unassigned; 0 means fully initialized.
   */
  private long initBits = 0x1L;

  private static final long INIT_BIT_RADIANS = 0x1L;

  private float radians;

  private ModifiableAngle() {}

  /**
   * Constructs a new modifiable {@code Angle} instance with no attributes set.
   * @return A new modifiable Angle instance
   */
  public static ModifiableAngle create() {
    return new ModifiableAngle();
  }

  /**
   * @return The value of the {@code radians} attribute
   */
  @Override
  public final float getRadians() {
    // Reading an unset radians throws IllegalStateException instead of returning the default 0.
    if (!radiansIsSet()) checkRequiredAttributes();
    return radians;
  }

  /**
   * Returns to the freshly created state, with radians unset and zeroed.
   */
  public ModifiableAngle clear() {
    initBits = 0x1L;
    radians = 0;
    return this;
  }

  /**
   * Copy the given instance attribute values to modifiable attributes.
   * A generic value source of type {@code Angle} is used.
   * @param instance Instance object to copy values
   * @return {@code this} for use in a chained invocation
   */
  public ModifiableAngle from(Angle instance) {
    Objects.requireNonNull(instance, "instance");
    setRadians(instance.getRadians());
    return this;
  }

  public ModifiableAngle setRadians(float radians) {
    this.radians = radians;
    initBits &= ~INIT_BIT_RADIANS;
    return this;
  }

  /**
   * Checks if the {@link Angle#getRadians() radians} attribute is set.
   * @return {@code true} if set, {@code false} if not set
   */
  public final boolean radiansIsSet() {
    return (initBits & INIT_BIT_RADIANS) == 0;
  }

  /**
   * Unsets the {@link Angle#getRadians() radians} attribute.
   * @return {@code this} for use in a chained invocation
   */
  public final ModifiableAngle unsetRadians() {
    initBits |= INIT_BIT_RADIANS;
    radians = 0;
    return this;
  }

  /**
   * Checks if Angle is initialized.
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
    if (!radiansIsSet()) attributes.add("radians");
    return "Angle in not initialized, some of the required attributes are not set " + attributes;
  }

  /**
   * Creates an immutable copy of this {@link ModifiableAngle} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * @return A new immutable Angle instance
   */
  public final ImmutableAngle toImmutable() {
    checkRequiredAttributes();
    return ImmutableAngle.copyOf(this);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    if (!(another instanceof ModifiableAngle)) return false;
    ModifiableAngle other = (ModifiableAngle) another;
    // Only initialized instances compare by value, so two distinct unset instances are never
    // equal.
    if (isInitialized() && other.isInitialized()) {
      return equalTo(other);
    }
    return false;
  }

  private boolean equalTo(ModifiableAngle another) {
    // Comparing bits makes NaN equal to NaN and distinguishes 0.0f from -0.0f, consistent with
    // Float.hashCode.
    return Float.floatToIntBits(radians) == Float.floatToIntBits(another.radians);
  }

  @Override
  public int hashCode() {
    int h = 5381;
    // The set state is not mixed in, so an unset angle hashes like radians 0: 5381 * 33 = 177573.
    h += (h << 5) + Float.hashCode(radians);
    return h;
  }

  @Override
  public String toString() {
    // Prints ? for an unset value so that toString never throws.
    return "ModifiableAngle{"
        + "radians=" + (radiansIsSet() ? getRadians() : "?")
        + "}";
  }
}
