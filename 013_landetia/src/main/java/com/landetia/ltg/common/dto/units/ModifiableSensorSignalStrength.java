package com.landetia.ltg.common.dto.units;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.NotThreadSafe;

@ParametersAreNonnullByDefault
@NotThreadSafe
public final class ModifiableSensorSignalStrength
    implements SensorSignalStrength {
  private static final long INIT_BIT_MILLI_VOLTS_PER_METER = 0x1L;
  private long initBits = 0x1L;

  private float milliVoltsPerMeter;

  private ModifiableSensorSignalStrength() {
  }

  /**
   * Creates a mutable builder for {@link SensorSignalStrength SensorSignalStrength}.
   * @return A new ModifiableSensorSignalStrength
   */
  public static ModifiableSensorSignalStrength create() {
    return new ModifiableSensorSignalStrength();
  }

  /**
   * @return The value of the {@code milliVoltsPerMeter} attribute
   */
  @Override
  public final float getMilliVoltsPerMeter() {
    if (!milliVoltsPerMeterIsSet()) checkRequiredAttributes();
    return milliVoltsPerMeter;
  }

  /**
   * Clears the value of this {@code ModifiableSensorSignalStrength} to have all empty/default values.
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableSensorSignalStrength clear() {
    initBits = 0x1L;
    milliVoltsPerMeter = 0.0f;
    return this;
  }

  /**
   * Fill a builder with attribute values from the provided {@code SensorSignalStrength} instance.
   * Regular attribute values will be replaced with those from the given instance.
   * @param instance The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableSensorSignalStrength from(SensorSignalStrength instance) {
    Objects.requireNonNull(instance, "instance");
    setMilliVoltsPerMeter(instance.getMilliVoltsPerMeter());
    return this;
  }

  /**
   * Initializes the value for the {@link SensorSignalStrength#getMilliVoltsPerMeter() milliVoltsPerMeter} attribute.
   * @param milliVoltsPerMeter The value for milliVoltsPerMeter 
   * @return {@code this} builder for use in a chained invocation
   */
  public ModifiableSensorSignalStrength setMilliVoltsPerMeter(float milliVoltsPerMeter) {
    this.milliVoltsPerMeter = milliVoltsPerMeter;
    initBits &= ~INIT_BIT_MILLI_VOLTS_PER_METER;
    return this;
  }

  /**
   * Checks if attribute {@code milliVoltsPerMeter} is set for this builder.
   * @return A {@code boolean} value for presence of attribute  
   */
  public final boolean milliVoltsPerMeterIsSet() {
    return (initBits & INIT_BIT_MILLI_VOLTS_PER_METER) == 0;
  }

  /**
   * Sets attribute {@code milliVoltsPerMeter} to be unset.
   * @return {@code this} builder for use in a chained invocation
   */
  public final ModifiableSensorSignalStrength unsetMilliVoltsPerMeter() {
    initBits |= INIT_BIT_MILLI_VOLTS_PER_METER;
    milliVoltsPerMeter = 0.0f;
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
    if (!milliVoltsPerMeterIsSet()) attributes.add("milliVoltsPerMeter");
    return "SensorSignalStrength in not initialized, some of the required attributes are not set " + attributes;
  }

  /**
   * Returns the created {@code ImmutableSensorSignalStrength} or throws an IllegalStateException if any
   * required attributes are missing.
   * @return A new ImmutableSensorSignalStrength
   */
  public final ImmutableSensorSignalStrength toImmutable() {
    checkRequiredAttributes();
    return ImmutableSensorSignalStrength.copyOf(this);
  }

  /**
   * This instance is equal to all instances of {@code ModifiableSensorSignalStrength} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    if (!(another instanceof ModifiableSensorSignalStrength)) return false;
    ModifiableSensorSignalStrength other = (ModifiableSensorSignalStrength) another;
    if (!isInitialized() || !other.isInitialized()) {
      return false;
    }

    return equalTo(other);
  }

  private boolean equalTo(ModifiableSensorSignalStrength another) {
    return Float.floatToIntBits(milliVoltsPerMeter) == Float.floatToIntBits(another.milliVoltsPerMeter);
  }

  /**
   * Computes a hash code from attributes: {@code milliVoltsPerMeter}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Float.hashCode(milliVoltsPerMeter);
    return h;
  }

  /**
   * Prints the value {@code SensorSignalStrength}.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ModifiableSensorSignalStrength{"
        + "milliVoltsPerMeter=" + (milliVoltsPerMeterIsSet() ? getMilliVoltsPerMeter() : "?")
        + "}";
  }
}
