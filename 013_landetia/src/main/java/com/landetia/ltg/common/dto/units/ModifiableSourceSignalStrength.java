package com.landetia.ltg.common.dto.units;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

@ParametersAreNonnullByDefault
@NotThreadSafe
public final class ModifiableSourceSignalStrength
    implements SourceSignalStrength {
  private static final long INIT_BIT_AMPS = 0x1L;
  private long initBits = 0x1L;

  private float amps;

  private ModifiableSourceSignalStrength() {
  }

  /**
   * Creates a mutable builder for {@link SourceSignalStrength SourceSignalStrength}.
   * @return A new ModifiableSourceSignalStrength
   */
  public static ModifiableSourceSignalStrength create() {
    return new ModifiableSourceSignalStrength();
  }

  /**
   * @return The value of the {@code amps} attribute
   */
  @Override
  public final float getAmps() {
    if (!ampsIsSet()) checkRequiredAttributes();
    return amps;
  }

  /**
   * Clears the value of this {@code ModifiableSourceSignalStrength} to have all empty/default values.
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableSourceSignalStrength clear() {
    initBits = 0x1L;
    amps = 0.0f;
    return this;
  }

  /**
   * Fill a builder with attribute values from the provided {@code SourceSignalStrength} instance.
   * Regular attribute values will be replaced with those from the given instance.
   * @param instance The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableSourceSignalStrength from(SourceSignalStrength instance) {
    Objects.requireNonNull(instance, "instance");
    setAmps(instance.getAmps());
    return this;
  }

  /**
   * Initializes the value for the {@link SourceSignalStrength#getAmps() amps} attribute.
   * @param amps The value for amps 
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableSourceSignalStrength setAmps(float amps) {
    this.amps = amps;
    initBits &= ~INIT_BIT_AMPS;
    return this;
  }

  /**
   * Checks if attribute {@code amps} is set for this builder.
   * @return A {@code boolean} value for presence of attribute  
   */
  public final boolean ampsIsSet() {
    return (initBits & INIT_BIT_AMPS) == 0;
  }

  /**
   * Sets attribute {@code amps} to be unset.
   * @return {@code this} builder for use in a chained invocation
   */
  public final ModifiableSourceSignalStrength unsetAmps() {
    initBits |= INIT_BIT_AMPS;
    amps = 0.0f;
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
    if (!ampsIsSet()) attributes.add("amps");
    return "SourceSignalStrength in not initialized, some of the required attributes are not set " + attributes;
  }

  /**
   * Returns the created {@code ImmutableSourceSignalStrength} or throws an IllegalStateException if any
   * required attributes are missing.
   * @return A new ImmutableSourceSignalStrength
   */
  public final ImmutableSourceSignalStrength toImmutable() {
    checkRequiredAttributes();
    return ImmutableSourceSignalStrength.copyOf(this);
  }

  /**
   * This instance is equal to all instances of {@code ModifiableSourceSignalStrength} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    if (!(another instanceof ModifiableSourceSignalStrength)) return false;
    ModifiableSourceSignalStrength other = (ModifiableSourceSignalStrength) another;
    if (!isInitialized() || !other.isInitialized()) {
      return false;
    }

    return equalTo(other);
  }

  private boolean equalTo(ModifiableSourceSignalStrength another) {
    return Float.floatToIntBits(amps) == Float.floatToIntBits(another.amps);
  }

  /**
   * Computes a hash code from attributes: {@code amps}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Float.hashCode(amps);
    return h;
  }

  /**
   * Prints the value {@code SourceSignalStrength}.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ModifiableSourceSignalStrength{"
        + "amps=" + (ampsIsSet() ? getAmps() : "?")
        + "}";
  }
}
